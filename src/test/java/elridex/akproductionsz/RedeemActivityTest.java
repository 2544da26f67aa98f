/*
 * Checks the redeem screen against the local web services server for the default device account.
 * It covers the notice, the balances and which wallet options the walletblock reply enables, the
 * offline toast, how the chosen option swaps the image and hint, a successful request, and each
 * input check that stops a request.
 */
package elridex.akproductionsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest extends WebServicesTest {

    /**
     * setup drives create, start and resume; waiting until the latest dialog is dismissed means
     * the screen's fetches have finished.
     */
    private RedeemActivity open() throws InterruptedException {
        RedeemActivity activity = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        waitForDialog();
        return activity;
    }

    @Test
    public void showsTheNoticeTheBalanceAndTheWalletOptionsAsBlocked() throws Exception {
        RedeemActivity activity = open();

        assertEquals("Redeem requests are paid to your wallet within 48 hours.",
                ((TextView) activity.findViewById(R.id.txt_redeem)).getText().toString());
        // The seed account holds CurrentBalance 120, LifeTimeEarned 300 and BalWithdrawed 180,
        // which fill the three fields in that order.
        assertEquals("120", activity.currentbal.getText().toString());
        assertEquals("300", activity.incomebal.getText().toString());
        assertEquals("180", activity.withdraw.getText().toString());
        // The seed unblocks paytm and blocks upi for this app.
        assertTrue(activity.radioPaytm.isEnabled());
        assertFalse(activity.radioUPI.isEnabled());
    }

    @Test
    public void withoutNetworkAsksToTurnItOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no active network, so the activity is expected to show the toast; there is no
        // dialog to wait for.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RedeemActivity.class).setup();
        assertEquals("Please On Your Internet Connection and Open App again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWalletOptionSwitchesTheImageAndTheHint() throws Exception {
        RedeemActivity activity = open();

        // check fires the group's change listener as a tap would; getCreatedFromResId tells which
        // drawable resource was set.
        activity.radioGroup.check(R.id.radiobtnUPI);
        assertEquals(R.drawable.upi, shadowOf(activity.image.getDrawable()).getCreatedFromResId());
        assertEquals("Enter UPI ID", activity.paytmMobileNumber.getHint().toString());
        activity.radioGroup.check(R.id.rediobtnpaytm);
        assertEquals(R.drawable.paytmlogo, shadowOf(activity.image.getDrawable()).getCreatedFromResId());
        assertEquals("Enter Number", activity.paytmMobileNumber.getHint().toString());
    }

    @Test
    public void aValidRedeemLowersTheBalance() throws Exception {
        RedeemActivity activity = open();

        activity.radioGroup.check(R.id.rediobtnpaytm);
        activity.paytmMobileNumber.setText("9876543210");
        activity.redeemamount.setText("50");
        activity.findViewById(R.id.button).performClick();
        // Waits for the redeem progress dialog to close, after the reply has come back.
        waitForDialog();

        // The toast repeats the server's redeem reply, which is built from the sent PaymentOption
        // and UpiOrMobile values.
        assertEquals("Redeem request of 50 Rupees to Paytm 9876543210 received", ShadowToast.getTextOfLatestToast());
        // The server subtracts the amount from CurrentBalance and adds it to BalWithdrawed: 120 -
        // 50 = 70 and 180 + 50 = 230.
        assertEquals("70", activity.currentbal.getText().toString());
        assertEquals("230", activity.withdraw.getText().toString());
    }

    @Test
    public void eachCheckShowsItsErrorAndSendsNothing() throws Exception {
        RedeemActivity activity = open();
        View button = activity.findViewById(R.id.button);

        // With no wallet option selected, an alert dialog appears instead of a request.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.radioGroup.check(R.id.rediobtnpaytm);
        // The checks are hit in order, and each step corrects the previous input so the next check
        // is reached; five digits are too few for a number.
        activity.paytmMobileNumber.setText("98765");
        button.performClick();
        assertEquals("Enter Valid PayTM Number", activity.paytmMobileNumber.getError().toString());

        activity.paytmMobileNumber.setText("9876543210");
        button.performClick();
        assertEquals("Enter Rupees", activity.redeemamount.getError().toString());
        // 20 is below the minimum of 50 that MainActivity stored as mMinRedeem.
        activity.redeemamount.setText("20");
        button.performClick();
        assertEquals("Minimum Redeem is 50 Rupees", activity.redeemamount.getError().toString());
        // 500 is above the current balance of 120.
        activity.redeemamount.setText("500");
        button.performClick();
        assertEquals("You Have Not Enough Balance", activity.redeemamount.getError().toString());

        activity.radioGroup.check(R.id.radiobtnUPI);
        activity.paytmMobileNumber.setText("ab@cd");
        button.performClick();
        assertEquals("Enter Valid UPI ID", activity.paytmMobileNumber.getError().toString());

        // The progress dialog was never created and the server balance is still 120, so none of
        // the failed clicks sent a request.
        assertNull(activity.redeemProgressDialog);
        assertEquals(120, serverValue("CurrentBalance"));
    }
}
