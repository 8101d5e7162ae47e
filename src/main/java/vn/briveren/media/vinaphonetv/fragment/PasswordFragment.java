/*
 * Requests a password for a phone number. The field is prefilled from setMsisdn. On click, the
 * number is normalised and stored back into msisdn, and a PasswordTask calls Login.getPassword off
 * the main thread, then reports the result with a toast. The msisdn field is shared between the
 * click handler and the background task, which reads it when it runs.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Login;
import vn.briveren.media.vinaphonetv.util.Progress;

public class PasswordFragment extends BaseFragment {
    private final String TAG = this.getClass().getSimpleName();
    private String msisdn;

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        initView(view);

        textViewTitle.setText(R.string.get_password);

        final EditText msisdnText = view.findViewById(R.id.text_msisdn);
        msisdnText.setText(msisdn);
        Button buttonPassword = view.findViewById(R.id.button_password);
        buttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one leading 0 becomes the 84 prefix. For example, "0912345678" becomes
                // "84912345678", while "84912345678" is kept as typed. Emptiness is checked after
                // this rewrite, so an input of just "0" becomes "84" and is sent.
                msisdn = msisdnText.getText().toString().trim();
                if (msisdn.startsWith("0")) {
                    msisdn = "84" + msisdn.substring(1);
                }
                if (msisdn.length() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_msisdn, Toast.LENGTH_LONG).show();
                } else {
                    new PasswordTask().execute();
                }
            }
        });

        return view;
    }

    /**
     * The Login object is created on the main thread in onPreExecute. doInBackground only fills
     * it, and onPostExecute reads its status and description. The progress dialog covers the whole
     * request.
     */
    class PasswordTask extends AsyncTask<Void, Void, Void> {
        Progress progress;
        Login login;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            login = new Login();
            progress = Progress.show(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The context comes from MainActivity.getInstance() rather than from the fragment. The
            // number is read from the msisdn field as it stands when the task runs.
            login.getPassword(MainActivity.getInstance(), msisdn);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progress.dismiss();
            // An exception gives a generic error. Success shows the server message and leaves the
            // screen, if the user has not left it already. Any other status shows the message and
            // stays.
            if (login.status == Login.STATUS_EXCEPTION) {
                Toast.makeText(MainActivity.getInstance(), R.string.exception, Toast.LENGTH_LONG).show();
            } else if (login.status == Login.STATUS_SUCCESS) {
                Toast.makeText(MainActivity.getInstance(), login.description, Toast.LENGTH_LONG).show();
                if (isAdded()) getFragmentManager().popBackStack();
            } else {
                Toast.makeText(MainActivity.getInstance(), login.description, Toast.LENGTH_LONG).show();
            }
        }
    }
}
