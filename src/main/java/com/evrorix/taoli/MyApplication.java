/*
 * Sets up process-wide state at app start. It reads the package's version info into the static
 * fields used by getUrlParam and initialises AppContext. It then builds the MainData singleton
 * with the application context, loads the saved catalogue and starts a song list sync. Building
 * MainData here with a Context is what allows later getInstance(null) calls.
 */
package com.evrorix.taoli;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrorix.taoli.common.util.AppContext;

public class MyApplication extends Application {

    public static String PACKAGE_NAME    = "";
    public static String VERSION_NAME    = "";
    public static String VERSION_CODE    = "0";
    /**
     * Key passed to the interstitial ad manager in ShowActivity.
     */
    public static String ADVIEW_KEY      = "YOUR_ADVIEW_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        setupVersion();
        AppContext.init(this);
        MainData mainData = MainData.getInstance(this);
        mainData.load();
        mainData.sync();
    }


    private void setupVersion() {
        PackageManager packageManager =  this.getPackageManager();
        PackageInfo packInfo = null;

        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            VERSION_CODE = String.valueOf(packInfo.versionCode);           //版本号
            VERSION_NAME = packInfo.versionName;                          //版本名称
            PACKAGE_NAME = packInfo.packageName;                            //包名

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts with "&", so it is meant to be appended to a URL that already has a query string,
     * giving e.g. "&os=android&pname=…&vname=1.0&vcode=3".
     */
    public static String getUrlParam() {
        return "&os=android&pname=" + PACKAGE_NAME + "&vname=" + VERSION_NAME + "&vcode=" + VERSION_CODE;
    }
}
