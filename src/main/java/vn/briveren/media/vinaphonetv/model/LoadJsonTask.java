/*
 * Fetches a URL in the background, requests the JSON form of the response and hands its Sections
 * object to a LoadJsonCallBack on the main thread. With a Context it shows a progress dialog
 * during the request and a toast on parse failure; without one it runs silently. The callback is
 * skipped whenever the body is not JSON or lacks Sections.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.util.Progress;
import vn.briveren.media.vinaphonetv.util.Util;

public class LoadJsonTask extends AsyncTask<String, Void, String> {
    String TAG = "LoadJsonTask";
    Context context;
    LoadJsonCallBack loadJsonCallBack;
    Progress progress;
    String link;

    public LoadJsonTask(Context context, LoadJsonCallBack loadJsonCallBack) {
        this.context = context;
        this.loadJsonCallBack = loadJsonCallBack;
    }

    public LoadJsonTask(LoadJsonCallBack loadJsonCallBack) {
        this.loadJsonCallBack = loadJsonCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null)
            progress = Progress.show(context);
    }

    @Override
    protected String doInBackground(String... params) {
        String html;
        link = params[0];
        if (link == null) {
            // A null link skips the request; the empty body then fails to parse in onPostExecute,
            // so only the error path runs.
            html = "";
        } else {
            if (!link.contains("extype=json")) {
                // Example: "a.jsp" becomes "a.jsp?extype=json" and "a.jsp?id=3" becomes
                // "a.jsp?id=3&extype=json"; a link already carrying extype=json is sent unchanged.
                link += link.contains("?") ? "&extype=json" : "?extype=json";
            }
            html = Util.httpGet(link);
        }
        return html;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(s.trim());
            JSONObject dataJSON = jsonObject.getJSONObject("Sections");
            loadJsonCallBack.success(dataJSON);

        } catch (JSONException e) {
            Log.e(TAG, link + ":" + e.toString());
            if (context != null)
                Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
        }
        // progress exists only when context is set, matching the check in onPreExecute.
        if (context != null)
            progress.dismiss();
    }

    @Override
    protected void onCancelled() {
        if (context != null)
            progress.dismiss();
    }
}
