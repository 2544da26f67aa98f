/*
 * Lists the users who joined with this user's refer code, showing each one's name and registration
 * date. onCreate reads the refer code and starts ReferralLevelOneAsyncTask, which posts it, turns
 * each result element into a row and replaces the list adapter. Swiping the container runs the
 * same task again. An empty result shows the noData view instead of the list.
 */
package elridex.akproductionsz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralLevelOneDisplayActivity extends AppCompatActivity {


    ListView listView;
    ProgressDialog progressDialog;

    String refercode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_level_one_display);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
        refercode = prefs.getString("ReferCode", "");
        listView = findViewById(R.id.listView);
        new ReferralLevelOneAsyncTask().execute();
        final SwipeRefreshLayout refresh = findViewById(R.id.swipeContainer);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared after a fixed 2000 ms, whenever the task actually
                // finishes, and the "Refresh Completed" toast appears at that same moment.
                refresh.setRefreshing(true);
                // Each refresh creates a new progressDialog in onPreExecute, replacing the
                // reference held in the field.
                new ReferralLevelOneAsyncTask().execute();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReferralLevelOneDisplayActivity.this, "Refresh Completed", Toast.LENGTH_SHORT).show();
                        refresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the most recently created dialog. onPreExecute has already run from onCreate,
        // so the field is set.
        progressDialog.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    class ReferralLevelOneAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ReferralLevelOneDisplayActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Your Referrals...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            ArrayList<HashMap<String, String>> data = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // An empty result array hides the list and shows noData, and data stays empty, so
                // the adapter below gets zero rows.
                if (jsonArray.length() == 0) {
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the list's layout space, while GONE on noData in the other
                    // branch removes that view's space.
                    findViewById(R.id.listView).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.noData).setVisibility(View.GONE);
                    findViewById(R.id.listView).setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("Username").trim();
                        // The second line of each row is the server's DateOfReg text with "Date: "
                        // in front of it.
                        String date = "Date: " + object.getString("DateOfReg").trim();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("Username", name);
                        hashMap.put("Date", date);
                        data.add(hashMap);
                    }
                }
            } catch (Exception e) {
                // On any failure the visibility stays as it was, and the empty data list below
                // replaces any rows shown before.
                e.printStackTrace();
                Toast.makeText(ReferralLevelOneDisplayActivity.this, "Could Not Fetch Your Referrals, Please Try Again", Toast.LENGTH_LONG).show();
            }
            // The keys Username and Date map, in order, to the name and date views in each
            // referral_list row.
            SimpleAdapter simpleAdapter = new SimpleAdapter(ReferralLevelOneDisplayActivity.this, data, R.layout.referral_list,
                    new String[]{"Username", "Date"},
                    new int[]{R.id.name, R.id.date});
            listView.setAdapter(simpleAdapter);
            // Runs on every path, including failures, because it sits after the catch.
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("refercode", refercode);
            return new RequestHandler().sendPostRequest(WebServices.levelonereferrallink(), hashMap);
        }
    }
}
