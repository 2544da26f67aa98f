/*
 * Checks the referral income screen and the level-one list against the local server. The five
 * incomes come from the account found by the stored refer code. The level-one list holds the
 * accounts whose JoinedWith equals that code; it is refreshed by a simulated swipe, shows a
 * no-data view when empty, and its dialog closes when the screen is left mid-load.
 */
package elridex.akproductionsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest extends WebServicesTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private ReferralLevelOneDisplayActivity openLevelOne() throws InterruptedException {
        ReferralLevelOneDisplayActivity activity = Robolectric.buildActivity(ReferralLevelOneDisplayActivity.class).setup().get();
        waitForDialog();
        return activity;
    }

    /** Swipes the level-one list down, as the user does to refresh it. */
    private static SwipeRefreshLayout swipe(ReferralLevelOneDisplayActivity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeContainer);
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls it directly,
        // so this breaks if the support library renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void showsTheFiveLevelsIncomeAndOpensLevelOne() throws Exception {
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        waitForDialog();
        View screen = activity.getWindow().getDecorView();

        // The five values are the seed account's FirstReferralIncome through FifthReferralIncome.
        assertEquals("40", text(screen, R.id.earn1));
        assertEquals("12", text(screen, R.id.earn2));
        assertEquals("6", text(screen, R.id.earn3));
        assertEquals("3", text(screen, R.id.earn4));
        assertEquals("1", text(screen, R.id.earn5));
        activity.findViewById(R.id.level1joiningbtn).performClick();
        assertEquals(ReferralLevelOneDisplayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelOneListsWhoJoinedWithTheCodeAndRefreshes() throws Exception {
        ReferralLevelOneDisplayActivity activity = openLevelOne();
        // Kept so the refresh can be shown to install a new adapter.
        ListAdapter adapter = activity.listView.getAdapter();

        // Two seed accounts have JoinedWith equal to the default account's refer code.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, activity.listView);
        assertEquals("Ravi", text(row, R.id.name));
        assertEquals("Date: 2026-11-14", text(row, R.id.date));
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());

        SwipeRefreshLayout refresh = swipe(activity);
        waitForDialog();
        // Advances the main looper clock by two seconds so delayed posts run, such as the one that
        // ends the refresh and shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(adapter, activity.listView.getAdapter());
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("Refresh Completed", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void levelOneWithoutReferralsShowsNoData() throws Exception {
        // Relaunching as another device overwrites the stored refer code with that account's code,
        // which no seed account has joined with.
        launch("device-ravi");
        ReferralLevelOneDisplayActivity activity = openLevelOne();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals(View.INVISIBLE, activity.listView.getVisibility());

        // account returns the server's live JSON object, so this edit changes what the next
        // levelonereferral request lists, here one row.
        server.account("DeviceId", "device-meena").put("JoinedWith", "RAVI22");
        swipe(activity);
        waitForDialog();
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(1, activity.listView.getAdapter().getCount());
    }

    @Test
    public void leavingLevelOneWhileItLoadsClosesTheDialog() {
        // The fetch is never run, so the screen is still loading when it is left.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<ReferralLevelOneDisplayActivity> controller =
                Robolectric.buildActivity(ReferralLevelOneDisplayActivity.class).setup();

        // Only the dialog's state is asserted after the full teardown: it must be dismissed.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
