/*
 * Shows the home screen with three buttons that open the website, redeem and referral screens, and
 * on each creation fetches the user's account for this device's ANDROID_ID from the userdetails
 * service. An AsyncTask shows a blocking progress dialog, posts the device id on a background
 * thread, and then copies the first result row into the app's shared preferences. The progress
 * dialog field is shared by the task and onDestroy.
 */
package elridex.akproductionsz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Created only in the task's onPreExecute, and dismissed when the task finishes or the
     * activity is destroyed.
     */
    ProgressDialog progressDialog;
    /**
     * ANDROID_ID of the device, posted as the "device" parameter that selects the account.
     */
    String deviceID;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before the task is started below, so doInBackground sees it set.
        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // One listener serves all three buttons and picks the target screen by the clicked view's
        // id; any other id starts nothing.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.websitebtn:
                        startActivity(new Intent(MainActivity.this, WebsiteActivity.class));
                        break;
                    case R.id.redeembtn:
                        startActivity(new Intent(MainActivity.this, RedeemActivity.class));
                        break;
                    case R.id.referralbtn:
                        startActivity(new Intent(MainActivity.this, ReferralActivity.class));
                        break;
                }
            }
        };
        findViewById(R.id.websitebtn).setOnClickListener(open);
        findViewById(R.id.redeembtn).setOnClickListener(open);
        findViewById(R.id.referralbtn).setOnClickListener(open);

        // Runs again on every creation, for example after a rotation, so the stored account is
        // refreshed each time.
        new UserDetailsAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    class UserDetailsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Your Account...");
            progressDialog.show();
            // Not cancelable, so the user cannot dismiss it and use the screen before the account
            // is stored.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("device", deviceID);
            // Runs off the main thread because sendPostRequest blocks until the whole reply is
            // read; on a network error it returns what was read so far, often "".
            return new RequestHandler().sendPostRequest(WebServices.userdetailslink(), hashMap);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Other screens read this same preferences file, named by the shared_pref_name string
            // resource.
            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE).edit();
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Only the first row is used; an empty result array or an empty reply throws here,
                // is caught, and nothing is stored.
                JSONObject object = jsonArray.getJSONObject(0);
                editor.putString("Username", object.getString("Username").trim());
                editor.putString("Email", object.getString("Email").trim());
                editor.putString("ReferCode", object.getString("ReferCode").trim());
                // Two keys are renamed on the way: MinRedeem is stored as mMinRedeem and BannerAd
                // as banner1.
                editor.putString("mMinRedeem", object.getString("MinRedeem").trim());
                editor.putString("banner1", object.getString("BannerAd").trim());
                // Reached only if all five fields exist, so a missing field leaves the earlier
                // puts unapplied rather than partly stored.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether parsing failed or not, so the screen never stays blocked.
            progressDialog.dismiss();
        }
    }
}
