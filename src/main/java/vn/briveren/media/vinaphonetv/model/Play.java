/*
 * Sends a request to a buy link and reports the outcome. buy starts a LoadJsonTask whose callback
 * parses PLAYS.Play into the public fields. A Result of 1 hands URL to the caller's PlayCallBack.
 * A Session of "-84" for a logged-in user starts one AutoLoginTask, then the same request again
 * through the same callback. Other answers show a toast.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;

public class Play {
    private static final String TAG = "Play";
    private static final int ERROR = -99,
            BUY_SUCCESS = 1;
    /**
     * Starts at -99 so a response that fails before Result is read counts as an error; a missing
     * Result key gives 0 instead.
     */
    public int Result = ERROR;
    public String Description = "",
            URL = "",
            Detail = "",
            Session = "";
    /**
     * Set before the single automatic login; nothing in this class clears it, so a second "-84"
     * answer falls through to the toast.
     */
    boolean retryLoginEndSession = false;
    private Context context;
    private String buyLink;
    PlayCallBack playCallBack;

    public Play() {
    }

    public Play(Context context, String buyLink, PlayCallBack playCallBack) {
        this.context = context;
        this.buyLink = buyLink;
        this.playCallBack = playCallBack;
    }

    public void buy() {
        Log.i(TAG, buyLink);
        new LoadJsonTask(context, playJsonCallBack).execute(buyLink);
    }

    ///CallBack buy
    private LoadJsonCallBack playJsonCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.e(TAG, "playCallBack->" + json);
            try {
                JSONObject jsonObject = json.getJSONObject("PLAYS").getJSONObject("Play");
                Result = jsonObject.optInt("Result");
                Description = jsonObject.optString("Description").trim();
                URL = jsonObject.optString("URL").trim();
                Detail = jsonObject.optString("Detail").trim();
                Session = jsonObject.optString("Session").trim();
            } catch (Exception e) {
                Log.e(TAG, "playCallBack->" + e.toString());
            }

            if (Result == ERROR) {
                Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
            } else {
                // Only reached when Result is not -99, so a MainActivity context is needed only on
                // this path.
                MainActivity activity = (MainActivity) context;
                if (Result == BUY_SUCCESS) {
                    //Go to player
                    playCallBack.success(URL);
                } else if ("-84".equals(Session) && activity.isLogin() && !retryLoginEndSession) {
                    // Set before the login starts because the repeated request reuses this same
                    // callback and must not log in again.
                    retryLoginEndSession = true;
                    new AutoLoginTask(context, autoLoginPlay).execute();
                } else {
                    if (Result != BUY_SUCCESS && Description.length() > 0) {
                        Toast.makeText(context, Description, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    //CallBack login again after end session
    private LoginCallback autoLoginPlay = new LoginCallback() {
        @Override
        public void loginSuccess() {
            // Repeats the request with the stored buyLink; its answer returns to playJsonCallBack.
            new LoadJsonTask(context, playJsonCallBack).execute(buyLink);
        }

        @Override
        public void loginFailed() {
            if (Description.length() > 0) {
                Toast.makeText(context, Description, Toast.LENGTH_LONG).show();
            }
        }
    };

    public interface PlayCallBack {
        void success(String URL);
    }

}
