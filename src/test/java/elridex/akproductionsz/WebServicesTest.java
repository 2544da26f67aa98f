package elridex.akproductionsz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservices.WebServicesServer;

/** Runs the web services stand-in for each test, on a free loopback port, as the device of the account Asha. */
public abstract class WebServicesTest {

    WebServicesServer server;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new WebServicesServer("stubs/webservices.json", 0);
        WebServices.base = server.base();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-asha");
        prefs = app.getSharedPreferences(app.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        prefs.edit().putString("Username", "Asha").putString("Email", "asha@example.com").putString("mMinRedeem", "50")
                .putString("ReferCode", "ASHA10").putString("banner1", "banner-unit").apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    int serverValue(String key) throws Exception {
        return server.account("DeviceId", "device-asha").getInt(key);
    }

    /** Runs the main looper until the condition holds; the AsyncTasks work on their own threads meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the latest progress dialog is dismissed, that is until its screen has loaded. */
    static void waitForDialog() throws InterruptedException {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing();
        });
    }
}
