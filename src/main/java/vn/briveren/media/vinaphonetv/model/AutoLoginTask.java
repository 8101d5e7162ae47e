/*
 * Signs in again in the background with the msisdn and password saved in shared preferences, then
 * reports the outcome through a LoginCallback on the main thread. onPreExecute may show a progress
 * dialog, doInBackground runs Login.login, and onPostExecute reads the status from the shared
 * login field. On any outcome other than success it also marks MainActivity as logged out and
 * wipes the stored credentials.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Progress;

public class AutoLoginTask extends AsyncTask<Void, Void, Login> {
    Context context;
    LoginCallback loginCallback;
    Progress progress;
    boolean showProgress = true;
    Login login = new Login();

    public AutoLoginTask(Context context, LoginCallback loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;
    }

    public AutoLoginTask(Context context, LoginCallback loginCallback, boolean showProgress) {
        this.context = context;
        this.loginCallback = loginCallback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress)
        progress = Progress.show(context, false);
    }

    @Override
    protected Login doInBackground(Void... params) {
        SharedPreferences prefs = context.getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE);
        String msisdn = prefs.getString("msisdn", "");
        String password = prefs.getString("password", "");

        // With either value empty no request is made, so login.status keeps STATUS_EXCEPTION and
        // onPostExecute takes the failure branch.
        if (msisdn.length() > 0 && password.length() > 0) {
            login.login(context, msisdn, password);
        }
        // The result is always null; the outcome reaches onPostExecute through the login field
        // instead.
        return null;
    }

    @Override
    protected void onPostExecute(Login result) {
        // progress is only created when showProgress is true, so this guard keeps dismiss off a
        // null reference.
        if(showProgress)
        progress.dismiss();
        if ( login.status == Login.STATUS_SUCCESS) {
            loginCallback.loginSuccess();
        } else {
            loginCallback.loginFailed();
            MainActivity.getInstance().setLogin(false);
            MainActivity.getInstance().updateLoginMenu();
            //Clear saved password
            SharedPreferences prefs = context.getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("msisdn", "");
            editor.putString("password", "");
            // commit writes synchronously, so the cleared values are stored before the method
            // returns.
            editor.commit();
        }
    }
}
