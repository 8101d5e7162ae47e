/*
 * Talks to the portal's login.jsp to sign in, request a password or sign out, keeping the outcome
 * in status and description. Each call waits on Util.httpGet, so AutoLoginTask invokes login from
 * doInBackground. login and getPassword first fetch the client IP from the same endpoint and fold
 * it into an MD5 hash sent instead of the raw secret, along with a per-install id from getUUID.
 * status starts at STATUS_EXCEPTION and changes only when a Status value is parsed.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Util;

public class Login {
    private static final String TAG = "Login";
    public static final int STATUS_SUCCESS = 1, STATUS_ERROR = 0, STATUS_EXCEPTION = -1;
    /**
     * Stays STATUS_EXCEPTION when the IP lookup or the request fails, so AutoLoginTask treats any
     * value other than STATUS_SUCCESS as failure.
     */
    public int status = STATUS_EXCEPTION;
    public String description;
    public String ip = "";

    /**
     * Reads Sections.LOGIN.clientIP from the portal; on any failure ip keeps its previous value,
     * which is "" on a fresh Login.
     */
    private void getClientIP() {
        String result = Util.httpGet("http://portal.example/WTV2/login.jsp?extype=json");
        try {
            JSONObject jsonObject = new JSONObject(result.trim());
            JSONObject dataJSON = jsonObject.getJSONObject("Sections");
            ip = dataJSON.getJSONObject("LOGIN").getString("clientIP").trim();
        } catch (Exception e) {
            Log.e(TAG, "getClientIP:" + e.toString());
        }
    }

    public void login(Context context, String username, String password) {
        getClientIP();
        // Without an IP the hash cannot be built, so the method returns and leaves status and
        // description as they were.
        if (ip.length() == 0) {
            return;
        }
        try {
            String nid = getUUID(context);
            // The hash input is the password, the IP, a fixed string and the username,
            // concatenated in that order.
            String hash = Util.computeMD5Hash(password + ip + "LOGIN_SALT_PLACEHOLDER" + username);
            String result = Util.httpGet("http://portal.example/WTV2/login.jsp?extype=json&nid=" + nid + "&username=" + username + "&password=" + hash);
            JSONObject jsonObject = new JSONObject(result.trim());
            JSONObject dataJSON = jsonObject.getJSONObject("Sections");
            dataJSON = dataJSON.getJSONObject("LOGIN");
            status = dataJSON.getInt("Status");
            description = dataJSON.optString("Description");
        } catch (Exception e) {
            Log.e(TAG, "login:" + e.toString());
        }
    }

    /**
     * Creates a random UUID on first use and stores it under "uuid" in the app preferences, so
     * later calls return the same id; apply writes in the background, but the value is already in
     * the in-memory preferences.
     */
    public String getUUID(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE);
        String uid = prefs.getString("uuid", "");
        if (uid.length() == 0) {
            uid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", uid);
            editor.apply();
        }
        return uid;
    }

    public void getPassword(Context context, String username) {
        getClientIP();
        if (ip.length() == 0) {
            return;
        }
        try {
            String nid = getUUID(context);
            // Unlike login, the hash covers only the username, the IP and a fixed string, in that
            // order.
            String hash = Util.computeMD5Hash(username + ip + "GETPASS_SALT_PLACEHOLDER");
            String result = Util.httpGet("http://portal.example/WTV2/login.jsp?extype=json&nid=" + nid + "&username=" + username + "&getpass=" + hash);
            JSONObject jsonObject = new JSONObject(result.trim());
            JSONObject dataJSON = jsonObject.getJSONObject("Sections");
            dataJSON = dataJSON.getJSONObject("LOGIN");
            status = dataJSON.getInt("Status");
            description = dataJSON.optString("Description");
        } catch (Exception e) {
            Log.e(TAG, "getPassword:" + e.toString());
        }
    }

    public void logout() {
        // Logout needs no IP or id; it only parses the returned status.
        String html = Util.httpGet("http://portal.example/WTV2/login.jsp?extype=json&logout=1");
        try {
            JSONObject jsonObject = new JSONObject(html.trim());
            JSONObject dataJSON = jsonObject.getJSONObject("Sections");
            dataJSON = dataJSON.getJSONObject("LOGIN");
            status = dataJSON.getInt("Status");
            description = dataJSON.optString("Description");
        } catch (Exception e) {
            Log.e(TAG, "logout:" + e.toString());
        }
    }

    /**
     * Background variant of getClientIP that stores clientIP, without trimming, into the enclosing
     * Login's ip and returns the raw response.
     */
    class LoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = Util.httpGet("http://portal.example/WTV2/login.jsp?extype=json");
            try {
                JSONObject jsonObject = new JSONObject(result.trim());
                JSONObject dataJSON = jsonObject.getJSONObject("Sections");
                dataJSON = dataJSON.getJSONObject("LOGIN");
                ip = dataJSON.getString("clientIP");
            } catch (Exception e) {
                Log.e(TAG, "LoginTask:" + e.toString());
            }
            return result;
        }
    }

}
