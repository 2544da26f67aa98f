/*
 * Checks the website screen against the local server. It verifies the stored links, the banner,
 * which site buttons are enabled, and the visit countdown that adds five rupees and marks the site
 * completed for the day. It also covers two countdowns ending together, a wallet update failing
 * after the server stops, and leaving the screen mid-countdown.
 */
package elridex.akproductionsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest extends WebServicesTest {

    private WebsiteActivity open() throws InterruptedException {
        WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
        waitForDialog();
        return activity;
    }

    /**
     * Index i is site i + 1, so index 2 is the third site.
     */
    private static TextView[] buttons(WebsiteActivity a) {
        return new TextView[]{a.web1, a.web2, a.web3, a.web4, a.web5, a.web6, a.web7, a.web8, a.web9, a.web10, a.web11, a.web12};
    }

    @Test
    public void storesTheLinksShowsTheBannerAndEnablesEverySiteOnANewDay() throws Exception {
        WebsiteActivity activity = open();

        // The websitelink reply maps each site key to the link at the same index of the server's
        // list, and these land in preferences under the same keys.
        assertEquals("https://example.com/1", prefs.getString("WebsiteOne", ""));
        assertEquals("https://example.com/12", prefs.getString("WebsiteTwelve", ""));
        // The banner container's first child must be the AdView the activity created.
        assertTrue(((ViewGroup) activity.findViewById(R.id.bannerAdAdView)).getChildAt(0) instanceof AdView);
        // The account's visit record is from an earlier day, where sites one and five were completed.
        for (TextView button : buttons(activity)) {
            assertTrue(button.isEnabled());
        }
    }

    @Test
    public void visitingASiteAddsFiveRupeesAndKeepsItDisabledThatDay() throws Exception {
        WebsiteActivity activity = open();

        // The click disables the button at once and opens the link in an ACTION_VIEW intent.
        activity.web3.performClick();
        assertFalse("tapped again during the wait", activity.web3.isEnabled());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/3", intent.getDataString());

        // Advancing the main looper by 30 seconds lets the countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Completed", activity.web3.getText().toString());
        assertFalse(activity.web3.isEnabled());
        waitForDialog();
        // addWallet adds the points to both totals: 120 + 5 = 125 and 300 + 5 = 305.
        assertEquals(125, serverValue("CurrentBalance"));
        assertEquals(305, serverValue("LifeTimeEarned"));

        // Same day: only the sites not yet visited today are enabled.
        TextView[] reopened = buttons(open());
        for (int i = 0; i < reopened.length; i++) {
            // i != 2 expects every button enabled except index 2, which updatevisits marked
            // Completed under today's date.
            assertEquals("site " + (i + 1), i != 2, reopened[i].isEnabled());
        }
    }

    @Test
    public void twoVisitsFinishingTogetherLeaveNoDialogOpen() throws Exception {
        WebsiteActivity activity = open();

        activity.web3.performClick();
        activity.web4.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Checks every dialog shown, not only the latest, because either countdown's dialog could
        // be left open.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aWalletUpdateThatFailsIsNotShownAsAdded() throws Exception {
        WebsiteActivity activity = open();

        activity.web3.performClick();
        // Stopped before the countdown ends, so the wallet request fails with an IOException and
        // RequestHandler returns "".
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForDialog();
        assertEquals("Coins Not Added, Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenStopsTheCountdown() throws Exception {
        ActivityController<WebsiteActivity> controller = Robolectric.buildActivity(WebsiteActivity.class).setup();
        waitForDialog();

        controller.get().web3.performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Since the countdown was stopped on destroy, the button keeps its initial label.
        assertEquals("Visit for 30 Seconds\n(Get 5 Rupees)", controller.get().web3.getText().toString());
    }
}
