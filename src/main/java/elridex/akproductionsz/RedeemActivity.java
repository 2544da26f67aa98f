/*
 * Lets the user request a cash-out of their balance to one of two wallet options, after loading
 * which options are enabled and what the balance is. onCreate reads the stored email, username and
 * minimum-redeem value, then starts WalletBlockAsyncTask, whose onPostExecute enables or disables
 * each radio button and then chains DisplayBalanceAsyncTask to fill the balance views and
 * currentBal. The button handler checks the input against min_redeem and currentBal before
 * starting RedeemAsyncTask, which posts the request and, when it finishes, reruns
 * DisplayBalanceAsyncTask. The redeemRequested flag tells DisplayBalanceAsyncTask which of the two
 * progress dialogs to dismiss.
 */
package elridex.akproductionsz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {


    /**
     * Views are bound in onCreate only when a network is available. paytmMobileNumber is the input
     * for both the phone number and the UPI ID, and its hint changes with the selected option.
     */
    TextView paytmMobileNumber, redeemamount, currentbal, incomebal, withdraw;
    RadioButton radioPaytm, radioUPI;
    ImageView image;

    String Email, Username, min_redeem;

    RadioGroup radioGroup;

    ProgressDialog progressDialog, redeemProgressDialog;

    /**
     * Set to 1 once a redeem starts, and nothing in this class resets it. DisplayBalanceAsyncTask
     * reads it to dismiss redeemProgressDialog instead of progressDialog.
     */
    int redeemRequested = 0;

    /**
     * Compared against the entered amount. It stays 0.0 until DisplayBalanceAsyncTask parses
     * CurrentBalance, so until then any amount above zero fails the balance check.
     */
    double currentBal;
    /**
     * The device's ANDROID_ID, sent as the device key when fetching the balance.
     */
    String deviceID;
    /**
     * Kept so onDestroy can detach it from the RedeemText node. It stays null when onCreate found
     * no network.
     */
    ValueEventListener redeemTextListener;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
        Email = prefs.getString("Email", "");
        Username = prefs.getString("Username", "");
        // Kept as a string, and each amount check parses it with Integer.parseInt.
        min_redeem = prefs.getString("mMinRedeem", "");
        Toast.makeText(RedeemActivity.this, min_redeem, Toast.LENGTH_SHORT).show();
        // Started before the network check, so the wallet-status request and then the balance
        // request run whatever the check finds. This task's onPreExecute creates progressDialog.
        new WalletBlockAsyncTask().execute();
        if (!isNetworkAvailable()) {
            Toast.makeText(RedeemActivity.this, "Please On Your Internet Connection and Open App again", Toast.LENGTH_SHORT).show();
        } else {
            // A live listener: txt_redeem is rewritten each time the RedeemText value changes, not
            // only once.
            redeemTextListener = FirebaseDatabase.getInstance().getReference().child("RedeemText").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // toString on the snapshot value shows whatever type is stored in its string
                    // form.
                    String value = dataSnapshot.getValue().toString();
                    TextView textView = findViewById(R.id.txt_redeem);
                    textView.setText(value);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


            radioPaytm = findViewById(R.id.rediobtnpaytm);
            radioUPI = findViewById(R.id.radiobtnUPI);
            currentbal = findViewById(R.id.currentbal);
            incomebal = findViewById(R.id.incomebal);
            withdraw = findViewById(R.id.withdraw);
            paytmMobileNumber = findViewById(R.id.editTextPaytmnum);
            redeemamount = findViewById(R.id.editTextAmount);
            image = findViewById(R.id.image);

            radioGroup = findViewById(R.id.radiogroup);
            // Only swaps the logo and the hint. The click handler reads isChecked directly and
            // does not rely on this listener.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radiobtnUPI:
                            image.setImageResource(R.drawable.upi);
                            paytmMobileNumber.setHint("Enter UPI ID");
                            break;
                        case R.id.rediobtnpaytm:
                            image.setImageResource(R.drawable.paytmlogo);
                            paytmMobileNumber.setHint("Enter Number");
                            break;
                    }
                }
            });


            findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioPaytm.isChecked()) {
                        // Accepts exactly 10 characters of any kind, so 9876543210 passes and
                        // 987654321 gets an error on the field.
                        if (!(paytmMobileNumber.getText().toString().length() == 10) || (paytmMobileNumber.getText().toString().isEmpty())) {
                            paytmMobileNumber.setError("Enter Valid PayTM Number");
                        } else {
                            // The checks run in order (empty amount, below minimum, above
                            // balance), and only the first one that fails sets an error. With
                            // min_redeem 50 and currentBal 30, entering 40 reports the minimum and
                            // entering 60 reports low balance.
                            if (redeemamount.getText().toString().isEmpty()) {
                                redeemamount.setError("Enter Rupees");
                            } else if (Integer.parseInt(redeemamount.getText().toString()) < Integer.parseInt(min_redeem)) {
                                redeemamount.setError("Minimum Redeem is " + min_redeem + " Rupees");
                            } else if (currentBal < Integer.parseInt(redeemamount.getText().toString())) {
                                redeemamount.setError("You Have Not Enough Balance");
                            } else {
                                // Set before execute so that the DisplayBalanceAsyncTask chained
                                // from RedeemAsyncTask dismisses redeemProgressDialog.
                                redeemRequested = 1;
                                // The argument order must match the indexes read in
                                // doInBackground: username, amount, ID or number, option label,
                                // email.
                                new RedeemAsyncTask().execute(Username, redeemamount.getText().toString(), paytmMobileNumber.getText().toString(), "Paytm", Email);
                            }
                        }
                    } else if (radioUPI.isChecked()) {
                        // An ID longer than 5 characters passes, so "ab@cd" (5 characters) fails
                        // and "abc@de" (6 characters) passes.
                        if (!(paytmMobileNumber.getText().toString().length() > 5) || (paytmMobileNumber.getText().toString().isEmpty())) {
                            paytmMobileNumber.setError("Enter Valid UPI ID");
                        } else {
                            if (redeemamount.getText().toString().isEmpty()) {
                                redeemamount.setError("Enter Rupees");
                            } else if (Integer.parseInt(redeemamount.getText().toString()) < Integer.parseInt(min_redeem) && currentBal >= Integer.parseInt(redeemamount.getText().toString())) {
                                redeemamount.setError("Minimum Redeem is " + min_redeem + " Rupees");
                            } else if (currentBal < Integer.parseInt(redeemamount.getText().toString())) {
                                redeemamount.setError("You Have Not Enough Balance");
                            } else {
                                redeemRequested = 1;
                                new RedeemAsyncTask().execute(Username, redeemamount.getText().toString(), paytmMobileNumber.getText().toString(), "UPI", Email);
                            }
                        }
                    } else {
                        // Shown when neither option is checked, which includes the case where the
                        // wallet-status response disabled both.
                        AlertDialog.Builder builder = new AlertDialog.Builder(RedeemActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage("Please Select Any Wallet Option");
                        // The OK handler does nothing; pressing the button closes the dialog.
                        builder.setPositiveButton("OK!!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same RedeemText reference so onDataChange stops firing
        // once the activity is gone.
        if (redeemTextListener != null) {
            FirebaseDatabase.getInstance().getReference().child("RedeemText").removeEventListener(redeemTextListener);
        }
        // progressDialog is created by WalletBlockAsyncTask.onPreExecute, which execute runs on
        // the UI thread during onCreate, so it exists here. redeemProgressDialog exists only after
        // a redeem has started.
        progressDialog.dismiss();
        if (redeemProgressDialog != null) {
            redeemProgressDialog.dismiss();
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. A null
     * from getActiveNetworkInfo means there is no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts one URL-encoded form with the redeem details and returns the raw response text, or
     * null on an I/O failure. onPostExecute shows that text to the user as it arrives.
     */
    @SuppressLint("StaticFieldLeak")
    public class RedeemAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot start another request while one is pending.
            // DisplayBalanceAsyncTask dismisses it later; this task does not.
            redeemProgressDialog = new ProgressDialog(RedeemActivity.this);
            redeemProgressDialog.setMessage("Please Wait..\nWhile We Are Fetching You Data From Server...");
            redeemProgressDialog.show();
            redeemProgressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder stringBuilder = new StringBuilder();
            String Uname = strings[0];
            String RedeemAmount = strings[1];
            String UPIorPaytmIDorNumber = strings[2];
            String paymentoption = strings[3];
            String Gmail = strings[4];

            String data = "";
            try {
                // Joins key=value pairs with &, each part encoded as UTF-8. For example, amount 50
                // with option UPI gives ...&Amount=50&...&PaymentOption=UPI, and an @ in a UPI ID
                // becomes %40.
                data = URLEncoder.encode("Username", "UTF-8") + "=" + URLEncoder.encode(Uname, "UTF-8") + "&" + URLEncoder.encode("Amount", "UTF-8") + "=" + URLEncoder.encode(RedeemAmount, "UTF-8")
                        + "&" + URLEncoder.encode("UpiOrMobile", "UTF-8") + "=" + URLEncoder.encode(UPIorPaytmIDorNumber, "UTF-8") + "&" + URLEncoder.encode("PaymentOption", "UTF-8") + "=" + URLEncoder.encode(paymentoption, "UTF-8") + "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(Gmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, data stays empty and an empty body is still posted.
                e.printStackTrace();
            }

            String link = WebServices.redeemlink();
            try {
                URL url = new URL(link);
                URLConnection urlConnection = url.openConnection();

                // setDoOutput lets the connection send a body. For an HTTP URL, writing to the
                // output stream makes the request a POST.
                urlConnection.setDoOutput(true);
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                streamWriter.write(data);
                streamWriter.flush();
                // The response is read only after the body is flushed. Both streams are closed
                // only when no exception occurs.
                Reader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                int read;

                // Reads one char at a time until the end of the stream, so the whole response is
                // held in memory.
                while ((read = inputStream.read()) != -1) {
                    char c = (char) read;
                    stringBuilder.append(c);

                }
                streamWriter.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A null return makes onPostExecute show the connection-failure message.
                return null;
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Toast.makeText(RedeemActivity.this, s == null ? "Redeem Failed, Please Check Your Internet Connection" : s, Toast.LENGTH_SHORT).show();
            // Refreshes the balance whatever the outcome. Because redeemRequested is 1, that task
            // dismisses redeemProgressDialog.
            new DisplayBalanceAsyncTask().execute();
        }

    }

    /**
     * Fetches the balance figures for this device, fills the three balance views and currentBal,
     * and closes whichever progress dialog is open.
     */
    @SuppressLint("StaticFieldLeak")
    class DisplayBalanceAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                // A null or malformed response is caught below and still leads to the dialog
                // dismissal. If CurrentBalance is "12.50", the view shows it, but parseInt throws,
                // so currentBal keeps its old value and the other two views are not updated.
                JSONObject jsonObject = new JSONObject(s);

                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Only the first element of result is read.
                JSONObject object = jsonArray.getJSONObject(0);
                currentbal.setText(object.getString("CurrentBalance").trim());
                currentBal = Integer.parseInt(object.getString("CurrentBalance").trim());
                incomebal.setText(object.getString("LifeTimeEarned").trim());
                withdraw.setText(object.getString("BalWithdrawed").trim());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes the dialog opened by the flow that started this refresh: the initial load or
            // a redeem.
            if (redeemRequested == 1) {
                redeemProgressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("device", deviceID);
            return new RequestHandler().sendPostRequest(WebServices.displaybalancelink(), hashMap);
        }
    }

    /**
     * Asks the server which wallet options are blocked for this app name, applies the answer to
     * the radio buttons, and then chains the balance fetch.
     */
    @SuppressLint("StaticFieldLeak")
    class WalletBlockAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays open through the chained DisplayBalanceAsyncTask, which dismisses
            // it.
            progressDialog = new ProgressDialog(RedeemActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching You Data From Server...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject object = jsonArray.getJSONObject(0);
                // A value other than block or unblock leaves the button's enabled state as it was.
                if (object.getString("paytm").trim().equals("block")) {
                    radioPaytm.setEnabled(false);
                } else if (object.getString("paytm").trim().equals("unblock")) {
                    radioPaytm.setEnabled(true);
                    paytmMobileNumber.setHint("Enter Your Paytm Number");
                    image.setImageResource(R.drawable.paytmlogo);
                }
                // Checked after the other option, so when both are unblock the hint and the logo
                // end up showing the UPI option.
                if (object.getString("upi").trim().equals("block")) {
                    radioUPI.setEnabled(false);
                } else if (object.getString("upi").trim().equals("unblock")) {
                    radioUPI.setEnabled(true);
                    paytmMobileNumber.setHint("Enter UPI ID");
                    image.setImageResource(R.drawable.upi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the balance load and the dialog dismissal follow whether or
            // not parsing succeeded.
            new DisplayBalanceAsyncTask().execute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The app_name string is the only request parameter.
            hashMap.put("app", RedeemActivity.this.getString(R.string.app_name));
            return new RequestHandler().sendPostRequest(WebServices.walletblocklink(), hashMap);
        }
    }
}
