/*
 * Stand-in for the app's web services (a server that can't be had). It answers each link of WebServices from
 * the seed data in stubs/webservices.json (system property webservices.seed) and keeps its state in memory while
 * it runs. main runs it alone on a loopback port: the system property webservices.port, 8080 by default.
 */
package webservices;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServicesServer {

    /**
     * SITES[i] takes the i-th entry of the seed's "websites" array, so that array needs at least
     * twelve links.
     */
    static final String[] SITES = {"WebsiteOne", "WebsiteTwo", "WebsiteThree", "WebsiteFour", "WebsiteFive", "WebsiteSix",
            "WebsiteSeven", "WebsiteEight", "WebsiteNine", "WebsiteTen", "WebsiteEleven", "WebsiteTwelve"};

    /**
     * Gets the decoded form parameters. A JSONException or RuntimeException thrown here becomes a
     * 500 answer.
     */
    interface Call {
        String answer(Map<String, String> params) throws JSONException;
    }

    private final JSONObject data;
    private final HttpServer server;

    public WebServicesServer(String seedFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        // Listens on the loopback address only. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("userdetails", p -> {
            JSONObject row = pick(account("DeviceId", p.get("device")), "Username", "Email", "ReferCode");
            JSONObject settings = data.getJSONObject("settings");
            // put changes the new row made by pick, not the stored account. An unknown device
            // gives an empty result.
            return result(row == null ? null : row.put("MinRedeem", settings.get("MinRedeem")).put("BannerAd", settings.get("BannerAd")));
        });
        handle("walletblock", p -> result(pick(data.getJSONObject("wallets").optJSONObject(p.get("app")), "paytm", "upi")));
        handle("displaybalance", p -> result(pick(account("DeviceId", p.get("device")), "CurrentBalance", "LifeTimeEarned", "BalWithdrawed")));
        handle("addwallet", this::addWallet);
        handle("redeem", this::redeem);
        handle("websitelink", p -> {
            // The parameter names differ per link (device, DeviceId, deviceID, deviceid,
            // refercode) and must match what each screen posts.
            if (account("DeviceId", p.get("DeviceId")) == null) {
                return result(null);
            }
            JSONArray links = data.getJSONArray("websites");
            JSONObject row = new JSONObject();
            for (int i = 0; i < SITES.length; i++) {
                row.put(SITES[i], links.getString(i));
            }
            return result(row);
        });
        handle("websitebtnenabled", p -> {
            JSONObject account = account("DeviceId", p.get("DeviceId"));
            if (account == null) {
                return result(null);
            }
            JSONObject visits = account.getJSONObject("visits");
            // Datee is the date of the stored visit record and TodayDatee is the server's today,
            // so a client can tell whether the record is from today.
            JSONObject row = new JSONObject().put("Datee", visits.getString("Datee")).put("TodayDatee", today());
            for (String site : SITES) {
                // Sites missing from the record are reported as "Not Completed".
                row.put(site, visits.optString(site, "Not Completed"));
            }
            return result(row);
        });
        handle("updatevisits", this::updateVisits);
        handle("referralsdisplay", p -> result(pick(account("ReferCode", p.get("refercode")),
                "FirstReferralIncome", "SecondReferralIncome", "ThirdReferralIncome", "FourthReferralIncome", "FifthReferralIncome")));
        handle("levelonereferral", p -> {
            JSONArray rows = new JSONArray();
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                // Accounts without JoinedWith never match. A missing refercode throws a
                // NullPointerException, which gives a 500.
                if (p.get("refercode").equals(account.opt("JoinedWith"))) {
                    rows.put(pick(account, "Username", "DateOfReg"));
                }
            }
            // This always answers a result array, and it is empty when nobody joined.
            return new JSONObject().put("result", rows).toString();
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        WebServicesServer server = new WebServicesServer(System.getProperty("webservices.seed", "stubs/webservices.json"),
                Integer.getInteger("webservices.port", 8080));
        System.out.println("Web services at " + server.base());
    }

    public String base() {
        // Reports the bound port, so a server made with port 0 gives its real address.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // Stops at once, without waiting for exchanges still running.
        server.stop(0);
    }

    /** The account whose key holds value, or null. */
    public JSONObject account(String key, String value) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            // The first match wins. A null value never matches, and an account without the key
            // throws a JSONException, which gives a 500.
            if (accounts.getJSONObject(i).getString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private String addWallet(Map<String, String> p) throws JSONException {
        JSONObject account = account("DeviceId", p.get("deviceID"));
        if (account == null) {
            return "No account for this device";
        }
        // A missing or non-numeric points value throws NumberFormatException, which gives a 500.
        int points = Integer.parseInt(p.get("points"));
        add(account, "CurrentBalance", points);
        // Points count toward both totals, e.g. 120 + 5 = 125 current and 300 + 5 = 305 lifetime.
        add(account, "LifeTimeEarned", points);
        return points + " Rupees added to your wallet";
    }

    private String redeem(Map<String, String> p) throws JSONException {
        JSONObject account = account("Username", p.get("Username"));
        if (account == null) {
            return "No account named " + p.get("Username");
        }
        int amount = Integer.parseInt(p.get("Amount"));
        // A balance equal to the amount is enough. For example, 500 against 120 is refused.
        if (account.getInt("CurrentBalance") < amount) {
            return "Not enough balance to redeem " + amount + " Rupees";
        }
        add(account, "CurrentBalance", -amount);
        add(account, "BalWithdrawed", amount);
        // Every posted parameter is kept as it came. The seed must hold a "requests" array.
        data.getJSONArray("requests").put(new JSONObject(p));
        return "Redeem request of " + amount + " Rupees to " + p.get("PaymentOption") + " " + p.get("UpiOrMobile") + " received";
    }

    private String updateVisits(Map<String, String> p) throws JSONException {
        JSONObject account = account("DeviceId", p.get("deviceid"));
        if (account == null) {
            return "No account for this device";
        }
        JSONObject visits = account.getJSONObject("visits");
        // A record from another date is replaced, so the earlier day's completions are dropped.
        if (!visits.getString("Datee").equals(today())) {
            visits = new JSONObject().put("Datee", today());
            account.put("visits", visits);
        }
        for (String site : SITES) {
            // Any value but "0" marks the site. Sites already completed today stay completed.
            if (p.containsKey(site) && !p.get(site).equals("0")) {
                visits.put(site, "Completed");
            }
        }
        return "Visits updated";
    }

    private static void add(JSONObject account, String key, int amount) throws JSONException {
        account.put(key, account.getInt(key) + amount);
    }

    private static String today() {
        // The server's local date as yyyy-MM-dd, e.g. "2026-11-14".
        return LocalDate.now().toString();
    }

    /** A row with the given keys of object, or null when there is no object. */
    private static JSONObject pick(JSONObject object, String... keys) throws JSONException {
        if (object == null) {
            return null;
        }
        JSONObject row = new JSONObject();
        for (String key : keys) {
            // A missing key throws a JSONException, so the call answers 500.
            row.put(key, object.get(key));
        }
        return row;
    }

    /** {"result":[row]}, or an empty result when there is no row. */
    private static String result(JSONObject row) throws JSONException {
        JSONArray rows = new JSONArray();
        if (row != null) {
            rows.put(row);
        }
        return new JSONObject().put("result", rows).toString();
    }

    private void handle(String link, Call call) {
        server.createContext("/" + link, exchange -> {
            Map<String, String> params = new HashMap<>();
            // A pair without "=" is dropped, a repeated name keeps its last value, and split with
            // limit 2 keeps any "=" inside the value.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
            int status = 200;
            String answer;
            try {
                answer = call.answer(params);
            } catch (JSONException | RuntimeException e) {
                status = 500;
                answer = e.toString();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is known, so the body is sent with a fixed length.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
