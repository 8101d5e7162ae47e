/*
 * Fetches the text at a URL on a background thread through Util.httpGet and passes it to a
 * LoadStringCallBack on the UI thread. When built with a Context it shows a Progress dialog first
 * and dismisses it after the callback runs; without one no dialog appears.
 */
package vn.briveren.media.vinaphonetv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class LoadStringTask extends AsyncTask<String, Void, String> {
    String TAG = "LoadStringTask";
    LoadStringCallBack loadStringCallBack;
    Context context;
    Progress progress;

    public LoadStringTask(Context context, LoadStringCallBack loadStringCallBack) {
        this.context = context;
        this.loadStringCallBack = loadStringCallBack;
    }

    public LoadStringTask(LoadStringCallBack loadStringCallBack) {
        this.loadStringCallBack = loadStringCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            progress = Progress.show(context);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Log.i(TAG, TAG);
        // Only the first parameter is read, so execute must be given at least one URL or params[0]
        // throws.
        String result = Util.httpGet(params[0]);
        Log.i(TAG, result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        loadStringCallBack.success(result);
        if (context != null) {
            progress.dismiss();
        }
    }
}
