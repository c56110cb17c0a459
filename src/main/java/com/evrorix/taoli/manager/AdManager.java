/*
 * A singleton that decides whether ads appear and supplies the ad ids. Whether to show ads is a
 * boolean in the private "ad" SharedPreferences and defaults to showing. canRemoveAd reads the
 * server-sent "android_can_remove_ad" value through MainData. Both go through AppContext, so
 * AppContext.init must have run first.
 */
package com.evrorix.taoli.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrorix.taoli.MainData;
import com.evrorix.taoli.common.util.AppContext;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    private static final String GDT_UNIFIED_INTERSTITIAL_POS_ID = "YOUR_GDT_POS_ID";

    public static AdManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    /**
     * Ads show until a verified code turns them off.
     */
    public boolean shouldAdShow() {
        return preferences().getBoolean("ad_show", true);
    }

    public void setAdShow(boolean show) {
        // apply writes to disk later but updates the in-memory value at once, so the next
        // shouldAdShow already sees the change.
        preferences().edit().putBoolean("ad_show", show).apply();
    }

    public boolean canRemoveAd() {
        // Only the exact string "1" allows removal. A missing key counts as "0", and the home test
        // shows that "0" hides the remove-ad menu item.
        return MainData.getInstance(AppContext.getContext()).getConfig("android_can_remove_ad", "0").equals("1");
    }

    public GdtAdInfo getGdtAdInfo() {
        return new GdtAdInfo(GDT_APP_ID, GDT_UNIFIED_INTERSTITIAL_POS_ID);
    }

    /**
     * An unchanging pair of ids handed to the ad code.
     */
    public static class GdtAdInfo {
        private final String appId;
        private final String unifiedInterstitialPosId;

        public GdtAdInfo(String appId, String unifiedInterstitialPosId) {
            this.appId = appId;
            this.unifiedInterstitialPosId = unifiedInterstitialPosId;
        }

        public String getAppId() {
            return appId;
        }

        public String getUnifiedInterstitialPosId() {
            return unifiedInterstitialPosId;
        }
    }
}
