/*
 * Checks that the launch intent resolves to MainActivity, that launching it stored the default
 * device's account fields in preferences, and that each home button starts its screen. The base
 * class launches the activity and waits for its dialog, so the preferences are already filled when
 * the test begins.
 */
package elridex.akproductionsz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WebServicesTest {

    /**
     * Clicks the button and pops the next started intent from the shadow's queue, so each call
     * consumes exactly one started activity.
     */
    private String opens(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherStoresTheAccountAndOpensTheThreeScreens() {
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent().getClassName());
        assertEquals("Asha", prefs.getString("Username", ""));
        assertEquals("asha@example.com", prefs.getString("Email", ""));
        assertEquals("ASHA10", prefs.getString("ReferCode", ""));
        assertEquals("50", prefs.getString("mMinRedeem", ""));
        assertEquals("banner-unit-1", prefs.getString("banner1", ""));

        assertEquals(WebsiteActivity.class.getName(), opens(R.id.websitebtn));
        assertEquals(RedeemActivity.class.getName(), opens(R.id.redeembtn));
        assertEquals(ReferralActivity.class.getName(), opens(R.id.referralbtn));
    }
}
