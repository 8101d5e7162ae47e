/*
 * Login screen: reads the phone number and password, converts a leading 0 in the number to 84,
 * hashes the password with MD5, and runs LoginTask, which calls Login.login off the main thread.
 * The msisdn and password fields are written by the click handler and read by the task, so the
 * task uses the values from the latest tap. On success the number and hash are saved in shared
 * preferences, and the main activity's login state and menu are updated. The back stack then
 * returns to home and the home fragment reloads. A second button opens the password screen with
 * the number as typed.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Login;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Progress;
import vn.briveren.media.vinaphonetv.util.Util;

/**
 * Login Fragment
 */
public class LoginFragment extends BaseFragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set on each login tap, with a leading 0 already replaced by 84.
     */
    private String msisdn;
    /**
     * After a login tap this holds the MD5 hash, not the typed text, and the hash is what is sent
     * and stored.
     */
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);

        textViewTitle.setText(R.string.login);

        final EditText editTextMsisdn = (EditText)view.findViewById(R.id.text_msisdn);
        final EditText editTextPassword = (EditText)view.findViewById(R.id.text_password);

        Button buttonLogin = (Button)view.findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msisdn = editTextMsisdn.getText().toString().trim();
                password = editTextPassword.getText().toString().trim();

                // local number format to international
                if(msisdn.startsWith("0")){
                    // For example, 0123 becomes 84123, while a number that does not start with 0
                    // is kept as typed.
                    msisdn = "84" + msisdn.substring(1);
                }

                password = Util.computeMD5Hash(password);
                // The number is checked after conversion. The password is checked on the field
                // text, because the password field now holds a hash.
                if (msisdn.length() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_msisdn, Toast.LENGTH_LONG).show();
                } else if (editTextPassword.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_password, Toast.LENGTH_LONG).show();
                } else {
                    new LoginTask().execute();
                }
            }
        });

        view.findViewById(R.id.button_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordFragment fragment = new PasswordFragment();
                // Passes the number exactly as typed, without the 84 conversion used for login.
                msisdn = editTextMsisdn.getText().toString().trim();
                fragment.setMsisdn(msisdn);
                addFragment(fragment);
            }
        });

        return view;
    }

    /**
     * onPreExecute runs on the main thread to create the Login and show progress. doInBackground
     * performs the login. onPostExecute returns to the main thread, dismisses progress and
     * branches on login.status.
     */
    class LoginTask extends AsyncTask<Void, Void, Void> {
        Login login;
        Progress progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            login = new Login();
            progress = Progress.show(getActivity());
        }

        protected Void doInBackground(Void... params) {
            login.login(MainActivity.getInstance(), msisdn, password);
            return null;
        }

        protected void onPostExecute(Void result) {
            progress.dismiss();
            // An exception shows a generic message. Success shows the server's description and
            // saves the login state. Any other status shows the description and saves nothing.
            if (login.status == Login.STATUS_EXCEPTION) {
                Toast.makeText(MainActivity.getInstance(), R.string.exception, Toast.LENGTH_LONG).show();
            } else if (login.status == Login.STATUS_SUCCESS) {
                Toast.makeText(MainActivity.getInstance(), login.description, Toast.LENGTH_LONG).show();

                MainActivity.getInstance().setLogin(true);
                MainActivity.getInstance().setMsisdn(msisdn);
                MainActivity.getInstance().updateLoginMenu();

                SharedPreferences sharedpreferences = MainActivity.getInstance().getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("msisdn", msisdn);
                editor.putString("password", password);
                // commit writes synchronously, so the saved number and hash are stored before the
                // screen changes.
                editor.commit();

                // After returning to home, the first HomeFragment found is reloaded. It refetches
                // blocks only if it has none cached and otherwise reloads each block's data.
                MainActivity.getInstance().backStackToHome();
                List<Fragment> fragments = MainActivity.getInstance().getSupportFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof HomeFragment) {
                        ((HomeFragment) f).reload();
                        break;
                    }
                }
            } else {
                Toast.makeText(MainActivity.getInstance(), login.description, Toast.LENGTH_LONG).show();
            }
        }
    }
}
