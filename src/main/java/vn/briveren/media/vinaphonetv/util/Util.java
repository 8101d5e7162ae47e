/*
 * Static helpers: a blocking HTTP GET that returns the body as UTF-8 text, a hex MD5 digest, price
 * formatting with dot grouping, and accent stripping. httpGet and computeMD5Hash log any exception
 * and return an empty string, so a caller can't tell a failure from an empty result.
 */
package vn.briveren.media.vinaphonetv.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;

public class Util {
    private static final String TAG = "Util";

    /**
     * Body of a GET request, or "" when the request fails.
     */
    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            // Blocks until the body is read or a timeout fires, so it must run off the main
            // thread; the connection follows the JVM's http.proxyHost and http.proxyPort settings.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constant.SOCKET_TIMEOUT);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; the loop stops at any value not above 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "httpGet " + url + ":" + e.toString());
            return "";
        } finally {
            // Runs after success and failure alike, including after the early return in the catch.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String computeMD5Hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so each byte gives two hex digits;
                // for example, byte -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "computeMD5Hash:" + e.toString());
            return "";
        }
    }

    /**
     * Thousands grouped by dots: 10000 gives "10.000".
     */
    public static String formatPrice(int price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // The pattern has no fraction digits, and a negative price keeps its sign: -1500 gives
        // -1.500.
        return new DecimalFormat("#,###", symbols).format(price);
    }

    /**
     * The text without Vietnamese accents: "Đường phố" gives "Duong pho".
     */
    public static String removeAccent(String str) {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // removes. đ and Đ do not decompose, so they are replaced by hand.
        String decomposed = Normalizer.normalize(str, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
