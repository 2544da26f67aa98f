/*
 * Shows the user's referral earnings for five levels and opens the first-level list when a button
 * is pressed. onCreate reads the stored refer code, then ReferralIncomeDisplayAsyncTask posts it,
 * writes the first result element into the earn1 to earn5 views and dismisses the progress dialog
 * it opened.
 */
package elridex.akproductionsz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralActivity extends AppCompatActivity {


    ProgressDialog progressDialog;

    /**
     * The refer code from shared preferences. If none is stored, an empty string is sent as it is.
     */
    String refercode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        findViewById(R.id.level1joiningbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReferralActivity.this, ReferralLevelOneDisplayActivity.class);
                startActivity(intent);
            }
        });
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
        // Read before execute so that doInBackground has it on the worker thread.
        refercode = prefs.getString("ReferCode", "");
        new ReferralIncomeDisplayAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog is created in onPreExecute, which execute runs synchronously from
        // onCreate, so it exists by the time onDestroy runs.
        progressDialog.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    class ReferralIncomeDisplayAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ReferralActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Your Referrals...");
            progressDialog.show();
            // Not cancelable; only onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A null or malformed response, or a missing key, jumps to the catch. Views set
                // before the failure keep their new text, and the rest keep their previous text.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject object = jsonArray.getJSONObject(0);
                TextView firstReferralIncome = findViewById(R.id.earn1);
                firstReferralIncome.setText(object.getString("FirstReferralIncome").trim());
                TextView secondReferralIncome = findViewById(R.id.earn2);
                secondReferralIncome.setText(object.getString("SecondReferralIncome").trim());
                TextView thirdReferralIncome = findViewById(R.id.earn3);
                thirdReferralIncome.setText(object.getString("ThirdReferralIncome").trim());
                TextView fourthReferralIncome = findViewById(R.id.earn4);
                fourthReferralIncome.setText(object.getString("FourthReferralIncome").trim());
                TextView fifthReferralIncome = findViewById(R.id.earn5);
                fifthReferralIncome.setText(object.getString("FifthReferralIncome").trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try so the dialog closes on success and on failure alike.
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("refercode", refercode);
            return new RequestHandler().sendPostRequest(WebServices.referralsdisplay(), hashMap);
        }
    }
}
