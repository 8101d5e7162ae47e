/*
 * Registers or unregisters a Pack with the server and reports success to a RegCallBack. register
 * uses pack.URL and unregister builds a URL from pack.ID. Both set action first, because the
 * shared callback reads it to choose the REGS/REG or UNREGS/UNREG object. A Status of 1 calls back
 * and -99 shows a generic error. A Session of "-84" for a logged-in user starts one automatic
 * login and then repeats the same action.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;

public class Reg {
    private static final String TAG = "Reg";
    private static final int ERROR = -99,
            ACTION_REG = 1,
            ACTION_UNREG = 2,
            SUCCESS = 1;
    RegCallBack regCallBack;
    private Context context;
    /**
     * Holds ACTION_REG or ACTION_UNREG from the last call; both parsing and the retry after login
     * depend on it.
     */
    int action;
    public Pack pack;
    public String Description = "";
    /**
     * Starts at -99, which selects the generic error toast if parsing fails before Status is read;
     * a missing Status key gives 0 and reaches the retry branch.
     */
    public int Status = ERROR;
    public String Session = "";
    /**
     * Allows one automatic login per Reg object, since nothing in this class resets it.
     */
    boolean retryLoginEndSession = false;

    public Reg(Context context, Pack pack, RegCallBack regCallBack) {
        this.context = context;
        this.pack = pack;
        this.regCallBack = regCallBack;
    }

    public void register() {
        action = ACTION_REG;
        Log.i(TAG, pack.URL);
        new LoadJsonTask(context, regPackCallBack).execute(pack.URL);
    }

    public void unregister() {
        action = ACTION_UNREG;
        String regUrl = "http://tv.media-portal.example:80/WTV2/unreg.jsp?rid=" + pack.ID;
        Log.i(TAG, regUrl);
        new LoadJsonTask(context, regPackCallBack).execute(regUrl);
    }

    ///CallBack register
    private LoadJsonCallBack regPackCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.i(TAG, "reg->" + json.toString());
            try {
                Log.e(TAG, "Json->" + json);
                JSONObject jsonObject;
                if (action == ACTION_REG) {
                    jsonObject = json.getJSONObject("REGS").getJSONObject("REG");
                } else {
                    jsonObject = json.getJSONObject("UNREGS").getJSONObject("UNREG");
                }
                Status = jsonObject.optInt("Status");
                Description = jsonObject.optString("Description").trim();
                Session = jsonObject.optString("Session").trim();
            } catch (Exception e) {
                Log.e(TAG, "regPackCallBack->" + e.toString());
            }

            // An unregister success also shows the server's Description before regCallBack.success
            // below; a register success only calls back.
            if (Status == SUCCESS && action == ACTION_UNREG) {
                //Unregistered successfully
                if (Description.length() > 0) {
                    Toast.makeText(context, Description, Toast.LENGTH_LONG).show();
                }
            }
            if (Status == SUCCESS) {
                regCallBack.success();
            } else if (Status == ERROR) {
                Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
            } else {
                // Needs a MainActivity context; only reached when Status is neither 1 nor -99.
                MainActivity activity = (MainActivity) context;
                if ("-84".equals(Session) && activity.isLogin() && !retryLoginEndSession) {
                    // Set before logging in so the repeated request cannot start a second login.
                    retryLoginEndSession = true;
                    new AutoLoginTask(context, autoLoginRegPack).execute();
                } else {
                    if (Status != SUCCESS && Description.length() > 0) {
                        Toast.makeText(context, Description, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    //CallBack login again after end session
    private LoginCallback autoLoginRegPack = new LoginCallback() {
        @Override
        public void loginSuccess() {
            // Repeats whichever action was pending; register and unregister set action to the same
            // value again.
            if (action == ACTION_REG) register();
            else unregister();
        }

        @Override
        public void loginFailed() {
            if (Description.length() > 0) {
                Toast.makeText(context, Description, Toast.LENGTH_LONG).show();
            }
        }
    };

    public interface RegCallBack {
        void success();
    }

}
