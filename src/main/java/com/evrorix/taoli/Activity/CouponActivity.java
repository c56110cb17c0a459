/*
 * Lets the user enter a code that turns off ads. The submit button passes the typed text to
 * submitCoupon, which handles it in one of three ways: it treats one special text directly,
 * rejects text that CouponManager.isCoupon does not accept, or shows a spinner and asks
 * CouponManager.verifyCoupon to check the code. The answer comes back through onResult under the
 * tag "verify_coupon" and is shown by showVerifyResult, which also clears the spinner held in
 * progressDialog. Tapping the hint text opens a browser page for buying a code.
 */
package com.evrorix.taoli.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.evrorix.taoli.R;
import com.evrorix.taoli.common.api.ApiResult;
import com.evrorix.taoli.common.api.ResultListener;
import com.evrorix.taoli.common.base.BaseActivity;
import com.evrorix.taoli.common.util.ObjectUtils;
import com.evrorix.taoli.common.util.UrlUtils;
import com.evrorix.taoli.common.browser.BrowserUtils;
import com.evrorix.taoli.manager.AdManager;
import com.evrorix.taoli.manager.CouponManager;

import java.util.HashMap;

public class CouponActivity extends BaseActivity implements ResultListener {
    /**
     * Spinner for a pending check; it is created by submitCoupon and dismissed and set to null by
     * showVerifyResult, so it is non-null from submit until the result arrives.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText inputText;

    /**
     * Dismisses and clears the verifying spinner first, so the next submit builds a fresh one. On
     * success, ads are turned off and confirming closes the screen. On failure the screen stays
     * open so another code can be tried. If the screen has been closed meanwhile, the result still
     * applies but no dialog is shown.
     */
    private void showVerifyResult(ApiResult result) {
        if (ObjectUtils.notNull(progressDialog)) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener onClickListener;

        if (result.isSuccess()) {
            AdManager.getInstance().setAdShow(false);
            builder.setMessage(getString(R.string.hint_ad_removed));
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    CouponActivity.this.finish();
                }
            };
        } else {
            builder.setMessage(getString(R.string.action_noad_code_error));
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }

        builder.setPositiveButton(R.string.action_confirm, onClickListener);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Compares the raw typed text without trimming, so " __AD" with a leading space is not the
     * special case and goes on to isCoupon. Exactly "__AD" turns ads back on and closes the screen
     * with no network call. Text that isCoupon rejects shows the same error text that a failed
     * verification uses, without contacting anything.
     */
    private void submitCoupon(String text) {
        if (text.equals("__AD")) {
            AdManager.getInstance().setAdShow(true);
            finish();
        } else if (CouponManager.isCoupon(text)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.hint_verifing));
            // Outside touches cannot close the spinner, but the back key still can, because only
            // the outside-touch setting is changed.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // This activity is the ResultListener, so the answer reaches onResult, which routes it
            // by tag.
            CouponManager.verifyCoupon(text, this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.action_noad_code_error));
            builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // The action bar is used without a null check, so the activity theme must provide one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.action_remove_ad));

        inputText = findViewById(R.id.inputText);

        // Requesting focus together with SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as
        // soon as the screen appears, so the code can be typed at once.
        inputText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        Button submitButton = findViewById(R.id.confirmButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so whatever it holds then is what gets
                // submitted.
                submitCoupon(inputText.getText().toString());
            }
        });

        TextView hintTextView = findViewById(R.id.hintTextView);
        hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy page URL comes from UrlUtils.encodeUrl with a relative path; the
                // anonymous HashMap subclass fills in the action and title parameters in its
                // initializer.
                BrowserUtils.startBrowser(CouponActivity.this, UrlUtils.encodeUrl("/web/coupon.php", new HashMap<String, String>() {{
                    put("action", "buy");
                    put("title", CouponActivity.this.getString(R.string.action_remove_ad));
                }}));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(String tag, ApiResult result) {
        // Only the "verify_coupon" tag is handled; results with any other tag are ignored.
        switch (tag) {
            case "verify_coupon":
                showVerifyResult(result);
                break;
        }
    }
}
