/*
 * Runs a screen of twelve website rows. Tapping a row opens a saved link in an external viewer
 * and, after a 30-second countdown, asks a server to credit a fixed amount to this device's
 * wallet. onCreate starts a chain of AsyncTasks: WebsiteLinkAsyncTask stores the twelve links in
 * SharedPreferences and then starts WebsiteEnablebtnAsyncTask, which enables the rows the server
 * reports as open. A finished countdown runs WalletUpdateAsyncTask, and on success that task
 * starts WebsiteVistsUpdateAsyncTask to report which rows were tapped. The tasks share one
 * progressDialog field, which they replace and dismiss in turn, and the visit report reads the
 * twelve marker strings that the click handlers write.
 */
package elridex.akproductionsz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the per-row state. The anonymous listeners and the task callbacks read and write these
 * fields on the main thread, while the doInBackground methods read deviceID and the markers from a
 * background thread.
 */
public class WebsiteActivity extends AppCompatActivity {

    /**
     * Ad unit id read from preferences under "banner1"; it is an empty string when that key was
     * never saved.
     */
    String bannerAd;
    AdRequest adRequest;
    AdView adView;

    /**
     * One view per row, web1 to web12, bound in onCreate and later enabled and relabelled by
     * WebsiteEnablebtnAsyncTask.
     */
    TextView web1, web2, web3, web4, web5, web6, web7, web8, web9, web10, web11, web12;
    /**
     * Shared by all four tasks. WebsiteLinkAsyncTask creates it, WalletUpdateAsyncTask replaces
     * it, and whichever step ends a chain dismisses it. Every dismiss() call therefore relies on
     * the first task having already set it.
     */
    ProgressDialog progressDialog;
    /**
     * Settings.Secure.ANDROID_ID, sent as the device key in every request this screen makes.
     */
    String deviceID;
    /**
     * Holds only the most recently started timer; counts keeps all of them so onDestroy can cancel
     * each one.
     */
    CountDownTimer count;
    ArrayList<CountDownTimer> counts = new ArrayList<>();

    /**
     * Label a row shows once its countdown has ended.
     */
    String completed = "Completed";
    /**
     * Amount passed to the wallet request for each finished visit, sent as the string "5".
     */
    int websiteVisitPoints = 5;
    /**
     * Per-row markers sent by WebsiteVistsUpdateAsyncTask. Each stays "0" until its row is tapped
     * and then holds the row's position as text, for example "7" for WebsiteSeven. They are never
     * reset, so every later report still carries earlier taps.
     */
    String WebsiteOne = "0", WebsiteTwo = "0", WebsiteThree = "0", WebsiteFour = "0", WebsiteFive = "0", WebsiteSix = "0", WebsiteSeven = "0", WebsiteEight = "0", WebsiteNine = "0", WebsiteTen = "0", WebsiteEleven = "0", WebsiteTwelve = "0";

    /**
     * Binds the rows, loads the banner, starts the fetch chain and attaches one click listener per
     * row; the HardwareIds suppression covers the ANDROID_ID read below.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // Final so the click listeners can read the link saved for their row at tap time, after
        // WebsiteLinkAsyncTask has stored it.
        final SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
        bannerAd = sp.getString("banner1", "");

        web1 = findViewById(R.id.web1);
        web2 = findViewById(R.id.web2);
        web3 = findViewById(R.id.web3);
        web4 = findViewById(R.id.web4);
        web5 = findViewById(R.id.web5);
        web6 = findViewById(R.id.web6);
        web7 = findViewById(R.id.web7);
        web8 = findViewById(R.id.web8);
        web9 = findViewById(R.id.web9);
        web10 = findViewById(R.id.web10);
        web11 = findViewById(R.id.web11);
        web12 = findViewById(R.id.web12);

        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The banner is built in code and added to the bannerAdAdView container; its size and unit
        // id are set before loadAd is called.
        RelativeLayout adContainer = findViewById(R.id.bannerAdAdView);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAd);
        adContainer.addView(adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Starts the link fetch. Its onPreExecute runs right here on the main thread, so
        // progressDialog is set before any listener or later task can call dismiss() on it.
        new WebsiteLinkAsyncTask().execute();

        // Row one handler; rows two to twelve repeat it with their own preference key, marker and
        // view id. A tap opens the saved link, disables the row and starts a 30-second timer whose
        // finish marks the row and requests the credit.
        findViewById(R.id.web1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no link was saved, for example because the link fetch failed, an empty
                // string is parsed here.
                Uri uri = Uri.parse(sp.getString("WebsiteOne", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21, hence the version check. Together
                // with MULTIPLE_TASK it opens the link in its own task, and NO_HISTORY keeps the
                // launched activity off the back stack once the user leaves it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                // Recorded now, but only sent to the server after a wallet credit succeeds.
                WebsiteOne = "1";
                // Disabling the row on tap stops a second timer from starting for the same row
                // while this one runs.
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                // Runs 30000 ms in total with 1000 ms ticks, so about thirty ticks happen before
                // onFinish.
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction, so 25400 ms left shows "Wait 25
                        // seconds more".
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web1)).setText(completed);
                        findViewById(R.id.web1).setEnabled(false);
                        // Requests the credit for this device. The argument order, deviceID then
                        // points, matches strings[0] and strings[1] in WalletUpdateAsyncTask.
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                // Kept so onDestroy can cancel it. A cancelled timer never reaches onFinish, so no
                // credit is requested after the screen is destroyed.
                counts.add(count);
            }
        });

        // Second row: key WebsiteTwo, marker "2"; otherwise the same as the first row.
        findViewById(R.id.web2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteTwo", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteTwo = "2";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web2)).setText(completed);
                        findViewById(R.id.web2).setEnabled(false);
                        // Each finished row sends its own credit request. Two rows finishing close
                        // together start two WalletUpdateAsyncTask runs, and the second one's
                        // onPreExecute replaces the first one's dialog.
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Third row, reading WebsiteThree and setting marker "3".
        findViewById(R.id.web3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteThree", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteThree = "3";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web3)).setText(completed);
                        findViewById(R.id.web3).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Fourth row, WebsiteFour and "4". The shared count field is overwritten again here, which
        // is why cancelling goes through counts.
        findViewById(R.id.web4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteFour", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteFour = "4";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web4)).setText(completed);
                        findViewById(R.id.web4).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Fifth row, WebsiteFive and "5".
        findViewById(R.id.web5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteFive", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteFive = "5";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web5)).setText(completed);
                        findViewById(R.id.web5).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Sixth row, WebsiteSix and "6".
        findViewById(R.id.web6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteSix", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteSix = "6";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web6)).setText(completed);
                        findViewById(R.id.web6).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Seventh row, WebsiteSeven and "7".
        findViewById(R.id.web7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteSeven", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteSeven = "7";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web7)).setText(completed);
                        findViewById(R.id.web7).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Eighth row, WebsiteEight and "8".
        findViewById(R.id.web8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteEight", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteEight = "8";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web8)).setText(completed);
                        findViewById(R.id.web8).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Ninth row, WebsiteNine and "9".
        findViewById(R.id.web9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteNine", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteNine = "9";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web9)).setText(completed);
                        findViewById(R.id.web9).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Tenth row, WebsiteTen and the two-digit marker "10", sent as text like the others.
        findViewById(R.id.web10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteTen", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteTen = "10";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web10)).setText(completed);
                        findViewById(R.id.web10).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Eleventh row, WebsiteEleven and "11".
        findViewById(R.id.web11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteEleven", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteEleven = "11";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web11)).setText(completed);
                        findViewById(R.id.web11).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                counts.add(count);
            }
        });

        // Twelfth row, WebsiteTwelve and "12".
        findViewById(R.id.web12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("WebsiteTwelve", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
                WebsiteTwelve = "12";
                view.setEnabled(false);
                Toast.makeText(WebsiteActivity.this, "Please Wait 30 Seconds", Toast.LENGTH_SHORT).show();
                count = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(WebsiteActivity.this, "Wait " + millisUntilFinished / 1000 + " seconds more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        ((TextView) findViewById(R.id.web12)).setText(completed);
                        findViewById(R.id.web12).setEnabled(false);
                        new WalletUpdateAsyncTask().execute(deviceID, websiteVisitPoints + "");
                    }
                }.start();
                // Appended like every other timer; the list grows by one per tap and is only read
                // by onDestroy.
                counts.add(count);
            }
        });
    }

    /**
     * Cancels every timer started on this screen so none of them reaches onFinish afterwards, then
     * dismisses the current dialog. progressDialog is non-null here because the fetch started in
     * onCreate set it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CountDownTimer timer : counts) {
            timer.cancel();
        }
        progressDialog.dismiss();
    }

    /**
     * Asks the server for this device's row statuses and enables the rows that are still open. It
     * runs only after WebsiteLinkAsyncTask has saved the links, and it ends the loading dialog
     * that task showed.
     */
    @SuppressLint("StaticFieldLeak")
    class WebsiteEnablebtnAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("DeviceId", deviceID);
            // Posts DeviceId; the response body is handed to onPostExecute as a string to be
            // parsed as JSON.
            return new RequestHandler().sendPostRequest(WebServices.websitebtnenabledlink(), params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Expects an object whose result array holds one record with Datee, TodayDatee and
                // one status per row. A missing key or unparsable text goes to the catch block.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array = jsonObject.getJSONArray("result");
                JSONObject obj = array.getJSONObject(0);
                String visitsDate = obj.getString("Datee").trim();
                String todayDate = obj.getString("TodayDatee").trim();
                // When the dates match, only rows whose trimmed status is exactly "Not Completed"
                // are enabled; rows with any other status keep their current state and label.
                if (visitsDate.equals(todayDate)) {
                    if (obj.getString("WebsiteOne").trim().equals("Not Completed")) {
                        web1.setEnabled(true);
                        web1.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }

                    if (obj.getString("WebsiteTwo").trim().equals("Not Completed")) {
                        web2.setEnabled(true);
                        web2.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }

                    if (obj.getString("WebsiteThree").trim().equals("Not Completed")) {
                        web3.setEnabled(true);
                        web3.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }

                    if (obj.getString("WebsiteFour").trim().equals("Not Completed")) {
                        web4.setEnabled(true);
                        web4.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }

                    if (obj.getString("WebsiteFive").trim().equals("Not Completed")) {
                        web5.setEnabled(true);
                        web5.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteSix").trim().equals("Not Completed")) {
                        web6.setEnabled(true);
                        web6.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteSeven").trim().equals("Not Completed")) {
                        web7.setEnabled(true);
                        web7.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteEight").trim().equals("Not Completed")) {
                        web8.setEnabled(true);
                        web8.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteNine").trim().equals("Not Completed")) {
                        web9.setEnabled(true);
                        web9.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteTen").trim().equals("Not Completed")) {
                        web10.setEnabled(true);
                        web10.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                    if (obj.getString("WebsiteEleven").trim().equals("Not Completed")) {
                        web11.setEnabled(true);
                        web11.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }

                    if (obj.getString("WebsiteTwelve").trim().equals("Not Completed")) {
                        web12.setEnabled(true);
                        web12.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    }
                } else {
                    // When the dates differ, the statuses belong to another day, so all twelve
                    // rows are enabled whatever their status says.
                    web1.setEnabled(true);
                    web1.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web2.setEnabled(true);
                    web2.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web3.setEnabled(true);
                    web3.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web4.setEnabled(true);
                    web4.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web5.setEnabled(true);
                    web5.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web6.setEnabled(true);
                    web6.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web7.setEnabled(true);
                    web7.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web8.setEnabled(true);
                    web8.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web9.setEnabled(true);
                    web9.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web10.setEnabled(true);
                    web10.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web11.setEnabled(true);
                    web11.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                    web12.setEnabled(true);
                    web12.setText("Visit for 30 Seconds\n(Get 5 Rupees)");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When parsing fails the rows are left as they were; the dialog is still dismissed
                // below so the screen can be used.
                Toast.makeText(WebsiteActivity.this, "Could Not Fetch Your Visits, Please Try Again", Toast.LENGTH_LONG).show();
            }
            // Runs on both paths and ends the dialog opened by WebsiteLinkAsyncTask.
            progressDialog.dismiss();
        }
    }

    /**
     * First task of the chain: shows the blocking dialog, fetches the twelve links for this device
     * and stores them under the row key names.
     */
    @SuppressLint("StaticFieldLeak")
    class WebsiteLinkAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WebsiteActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Your Data From Server...");
            progressDialog.show();
            // Not cancelable, so the back button can't close it; it stays until a later step calls
            // dismiss().
            progressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("DeviceId", deviceID);
            return new RequestHandler().sendPostRequest(WebServices.websitelink(), params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same preferences file the click listeners read from, so the links saved here are
            // what a tap opens.
            final SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array = jsonObject.getJSONArray("result");
                JSONObject obj = array.getJSONObject(0);
                // apply() after each put saves each link as it goes. If a later key is missing,
                // say WebsiteFive, links one to four are already stored when the catch block runs.
                editor.putString("WebsiteOne", obj.getString("WebsiteOne").trim()).apply();
                editor.putString("WebsiteTwo", obj.getString("WebsiteTwo").trim()).apply();
                editor.putString("WebsiteThree", obj.getString("WebsiteThree").trim()).apply();
                editor.putString("WebsiteFour", obj.getString("WebsiteFour").trim()).apply();
                editor.putString("WebsiteFive", obj.getString("WebsiteFive").trim()).apply();
                editor.putString("WebsiteSix", obj.getString("WebsiteSix").trim()).apply();
                editor.putString("WebsiteSeven", obj.getString("WebsiteSeven").trim()).apply();
                editor.putString("WebsiteEight", obj.getString("WebsiteEight").trim()).apply();
                editor.putString("WebsiteNine", obj.getString("WebsiteNine").trim()).apply();
                editor.putString("WebsiteTen", obj.getString("WebsiteTen").trim()).apply();
                editor.putString("WebsiteEleven", obj.getString("WebsiteEleven").trim()).apply();
                editor.putString("WebsiteTwelve", obj.getString("WebsiteTwelve").trim()).apply();

            } catch (Exception e) {
                e.printStackTrace();
                // The enable task is not started on failure, so this branch has to end the dialog
                // itself.
                progressDialog.dismiss();
                Toast.makeText(WebsiteActivity.this, "Could Not Fetch Your Websites, Please Try Again", Toast.LENGTH_LONG).show();
                return;
            }
            // Started only after all twelve links are saved, so every row it enables already has
            // its link stored.
            new WebsiteEnablebtnAsyncTask().execute();
        }
    }

    /**
     * Reports the twelve markers for this device after a successful wallet credit, and ends the
     * dialog that credit showed.
     */
    @SuppressLint("StaticFieldLeak")
    class WebsiteVistsUpdateAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // Keep this lowercase key as written; the fetch tasks send DeviceId and the wallet
            // request sends deviceID.
            params.put("deviceid", deviceID);
            // All twelve markers go into every request, with "0" for rows not tapped since the
            // activity was created.
            params.put("WebsiteOne", WebsiteOne);
            params.put("WebsiteTwo", WebsiteTwo);
            params.put("WebsiteThree", WebsiteThree);
            params.put("WebsiteFour", WebsiteFour);
            params.put("WebsiteFive", WebsiteFive);
            params.put("WebsiteSix", WebsiteSix);
            params.put("WebsiteSeven", WebsiteSeven);
            params.put("WebsiteEight", WebsiteEight);
            params.put("WebsiteNine", WebsiteNine);
            params.put("WebsiteTen", WebsiteTen);
            params.put("WebsiteEleven", WebsiteEleven);
            params.put("WebsiteTwelve", WebsiteTwelve);
            return new RequestHandler().sendPostRequest(WebServices.updatevisits(), params);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog whether or not the request returned anything.
            progressDialog.dismiss();
        }
    }

    /**
     * Credits points to the wallet. It takes deviceID and points as its two string arguments,
     * posts them as a form body, and returns the response text, or null on an I/O error.
     */
    @SuppressLint("StaticFieldLeak")
    class WalletUpdateAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes the current dialog before the field is replaced, because only the dialog the
            // field holds last can be dismissed later.
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(WebsiteActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Adding Your Rupees...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder response = new StringBuilder();
            // This local deviceID shadows the field; its value comes from the caller's first
            // argument.
            String deviceID = strings[0];
            String points = strings[1];
            String data = "";
            try {
                // Builds a form body such as deviceID=<id>&points=5, with each name and value
                // URL-encoded.
                data = URLEncoder.encode("deviceID", "UTF-8") + "=" + URLEncoder.encode(deviceID, "UTF-8")
                        + "&" + URLEncoder.encode("points", "UTF-8") + "=" + URLEncoder.encode(points, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If this exception occurs, data stays empty and the empty body is still posted.
                e.printStackTrace();
            }
            String link = WebServices.addwallet();
            try {
                URL url = new URL(link);
                // setDoOutput(true) makes the connection send a body, which for an HTTP URL means
                // a POST request.
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // Reading the input stream completes the request and waits for the reply.
                InputStream responseStream = conn.getInputStream();
                int input;
                // Reads one byte at a time and stores each byte as one char until -1 marks the end
                // of the stream.
                while ((input = responseStream.read()) != -1) {
                    response.append((char) input);
                }
                wr.close();
                responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the credit failed.
                return null;
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only an I/O failure produces null; any text the server returns counts as success
            // here.
            if (s == null) {
                progressDialog.dismiss();
                Toast.makeText(WebsiteActivity.this, "Coins Not Added, Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                return;
            }
            // On success the visit report is sent next, and that task dismisses this task's
            // dialog.
            new WebsiteVistsUpdateAsyncTask().execute();
            Toast.makeText(WebsiteActivity.this, "Coins Added Successfully", Toast.LENGTH_LONG).show();
        }
    }
}
