/*
 * Sends a form-encoded POST and returns the reply body as one string. Parameters are URL-encoded
 * in UTF-8 and joined with "&". Every IOException is swallowed, and the caller gets the text read
 * so far.
 */
package elridex.akproductionsz;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder response = new StringBuilder();
        try {
            StringBuilder data = new StringBuilder();
            // HashMap gives no fixed order, so the parameters may be sent in any order.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (data.length() > 0) {
                    data.append("&");
                }
                // For example, key "device" with value "a b" becomes "device=a+b".
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(data.toString());
            writer.flush();
            // HttpURLConnection throws an IOException here for an error status such as 500, so
            // such a reply comes back as "".
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            int read;
            while ((read = reader.read()) != -1) {
                response.append((char) read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
