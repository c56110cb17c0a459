// Stand-in for the kuaiyou ad SDK's interstitial listener (an ad service, not rebuilt here).
package com.kuaiyou.loader.loaderInterface;

public interface AdViewInstlListener {
    void onAdReady();

    void onAdReceived();

    void onAdFailedReceived(String s);

    void onAdClicked();

    void onAdClosed();

    void onAdDisplayed();
}
