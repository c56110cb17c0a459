/*
 * Robolectric tests that drive CouponActivity through its input field and confirm button and read
 * the dialogs it opens. Verification goes to StubServer, which accepts only codes registered with
 * it. The tests check that malformed codes are refused at once without a spinner, that an unknown
 * code keeps ads, that a registered code removes ads and closes the screen, and that "__AD" brings
 * ads back. They also check that a verification the user backs out of still takes effect without
 * showing a dialog.
 */
package com.evrorix.taoli;

import static com.evrorix.taoli.TestApp.idleUntil;
import static com.evrorix.taoli.TestApp.latestDialog;
import static com.evrorix.taoli.TestApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrorix.taoli.Activity.CouponActivity;
import com.evrorix.taoli.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private static void submit(CouponActivity coupon, String code) {
        ((EditText) coupon.findViewById(R.id.inputText)).setText(code);
        coupon.findViewById(R.id.confirmButton).performClick();
    }

    /**
     * Reads the message text of whatever dialog is given, whether an AlertDialog or another kind.
     */
    private static String answer(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the verifying spinner to give way to the answer, and confirms it. */
    private static String verified() throws Exception {
        // A spinner first proves that the code went to the server instead of being refused
        // locally.
        assertTrue(latestDialog() instanceof ProgressDialog);
        // Waits until the background request returns and the answer dialog replaces the spinner.
        idleUntil(() -> latestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirm click run before the caller checks its effects.
        ShadowLooper.idleMainLooper();
        return answer(dialog);
    }

    @Test
    public void malformedAndRefusedCodesKeepAds() throws Exception {
        CouponActivity coupon = launch(CouponActivity.class, null);
        submit(coupon, "");
        // An empty code gets the same refusal as any other malformed code.
        assertEquals("去广告码无效", answer(latestDialog()));
        submit(coupon, "AB-12");
        // "AB-12" fails the letters-and-digits check, so the answer is shown without a spinner.
        assertEquals("去广告码无效", answer(latestDialog()));

        // A well-formed code that StubServer does not know is refused by the server, showing the
        // same message.
        submit(coupon, "AB12");
        assertEquals("去广告码无效", verified());
        assertTrue(AdManager.getInstance().shouldAdShow());
        // After a refusal the screen stays open so the user can try another code.
        assertFalse(coupon.isFinishing());
    }

    @Test
    public void verifiedCodeRemovesAdsAndHiddenCodeRestoresThem() throws Exception {
        // From here on StubServer accepts "PAID42".
        StubServer.registerCoupon("PAID42");
        CouponActivity coupon = launch(CouponActivity.class, null);
        submit(coupon, "PAID42");
        assertEquals("广告已去除", verified());
        assertFalse(AdManager.getInstance().shouldAdShow());
        assertTrue(coupon.isFinishing());

        coupon = launch(CouponActivity.class, null);
        // "__AD" contains underscores, so it is not a code at all, yet it turns ads back on and
        // closes the screen without a server round trip.
        submit(coupon, "__AD");
        assertTrue(AdManager.getInstance().shouldAdShow());
        assertTrue(coupon.isFinishing());

        // The user backs out while the code is being verified: ads still go, and no dialog opens.
        coupon = launch(CouponActivity.class, null);
        submit(coupon, "PAID42");
        // The spinner is cancelled and the screen finished before the answer arrives; the
        // background request is still running.
        latestDialog().cancel();
        coupon.finish();
        idleUntil(() -> !AdManager.getInstance().shouldAdShow());
        // The spinner remains the newest dialog, showing that no answer dialog opened for the
        // finished screen.
        assertTrue(latestDialog() instanceof ProgressDialog);
    }

}
