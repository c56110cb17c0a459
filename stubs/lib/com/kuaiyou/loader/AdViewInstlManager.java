// Stand-in for the kuaiyou ad SDK's interstitial (an ad service, not rebuilt here): a plain ad that
// arrives on the main thread once a listener is set, and is displayed and closed at once.
package com.kuaiyou.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kuaiyou.loader.loaderInterface.AdViewInstlListener;

public class AdViewInstlManager {
    private AdViewInstlListener listener;

    public AdViewInstlManager(Context context, String key, boolean autoLoad) {
    }

    public void setOnAdViewListener(final AdViewInstlListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReceived();
            }
        });
    }

    public void showInstl(Activity activity) {
        listener.onAdDisplayed();
        listener.onAdClosed();
    }
}
