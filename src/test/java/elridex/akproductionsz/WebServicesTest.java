package elridex.akproductionsz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservices.WebServicesServer;

/** Runs the web services stand-in for each test on a free loopback port, then starts the app as the device of Asha. */
public abstract class WebServicesTest {

    WebServicesServer server;
    SharedPreferences prefs;
    MainActivity main;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port. Each test gets a new server read from the seed, so changes a
        // test makes do not reach the next one.
        server = new WebServicesServer("stubs/webservices.json", 0);
        // This must be set before launch, because MainActivity's task reads base when the activity
        // starts.
        WebServices.base = server.base();
        launch("device-asha");
    }

    /** Launches the app's launcher activity, as Android would, on a device with this ANDROID_ID, and waits for the account. */
    void launch(String device) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // This must be set before the activity is built, because onCreate reads ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        prefs = app.getSharedPreferences(app.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitForDialog();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    int serverValue(String key) throws Exception {
        // This reads the server's in-memory account of device-asha, so it shows the effect of
        // requests already answered.
        return server.account("DeviceId", "device-asha").getInt(key);
    }

    /** Runs the main looper until the condition holds; the AsyncTasks work on their own threads meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds. The 10 ms sleep leaves the background thread time to work,
        // and idle then runs what it posted, such as onPostExecute.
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
            // null means no dialog yet. Call this only after the screen has shown its dialog,
            // because one dismissed earlier also ends the wait.
            return dialog != null && !dialog.isShowing();
        });
    }
}
