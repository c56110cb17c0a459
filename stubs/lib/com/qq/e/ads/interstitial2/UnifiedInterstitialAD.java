// Stand-in for the GDT ad SDK's interstitial (an ad service, not rebuilt here): a plain ad that
// arrives on the main thread a second after loadAD, and opens, is seen and closes at once on show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    /**
     * The ids are ignored and every load brings an ad unless destroyed, whereas the real SDK
     * requests ads for these ids and can report none.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onADReceive();
                }
            }
        }, 1000);
    }

    public void show() {
        listener.onADOpened();
        listener.onADExposure();
        listener.onADClosed();
    }

    public void destroy() {
        destroyed = true;
    }
}
