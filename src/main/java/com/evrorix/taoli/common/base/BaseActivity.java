/*
 * A base activity that adds switchFullScreen. It uses the action bar's visibility as the single
 * state: hiding the bar sets FLAG_FULLSCREEN on the window, and showing it clears the flag.
 */
package com.evrorix.taoli.common.base;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public void switchFullScreen() {
        // Tapping the PDF toggles the action bar and fullscreen together, so the two
        // always stay in step.
        WindowManager.LayoutParams lp= getWindow().getAttributes();
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            getSupportActionBar().show();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The changed flags take effect only once they are set back on the window.
        getWindow().setAttributes(lp);
    }
}
