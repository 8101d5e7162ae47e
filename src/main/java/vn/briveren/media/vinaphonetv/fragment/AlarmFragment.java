/*
 * Shows the alarm list. It fetches alerts from the server, saves each one whose ID is not yet in
 * the local database through DBHelper, and then shows every alarm read back from that database.
 * The screen can therefore include alarms saved by earlier loads, not only those in the current
 * response.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.AlarmAdapter;
import vn.briveren.media.vinaphonetv.model.Alarm;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.util.DBHelper;

public class AlarmFragment extends BaseFragment {
    private static final String TAG = "AlarmFragment";
    AlarmAdapter alarmAdapter;
    /**
     * Refilled in place rather than reassigned, because the adapter was built with this list
     * object.
     */
    List<Alarm> dataList = new ArrayList<>();

    /**
     * Must be called before the view is created, because onCreateView copies title into the
     * header.
     */
    public void setInitParam(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        initView(view);
        textViewTitle.setText(title);

        ListView listView = (ListView) view.findViewById(R.id.listview);
        alarmAdapter = new AlarmAdapter(getActivity(),dataList);
        listView.setAdapter(alarmAdapter);
        new LoadJsonTask(getActivity(),loadAlarmCallBack).execute("http://media.operator.example/WTV2/alert.jsp");

        return view;
    }

    private LoadJsonCallBack loadAlarmCallBack = new LoadJsonCallBack() {

        @Override
        public void success(JSONObject json) {
            Log.i(TAG,"loadAlarmCallBack Page->" + page);

            List<Alarm> temp = new ArrayList<>();
            try {
                JSONObject object;

                // The response is expected as Alerts.Alert. On a parse error, the alarms read
                // before the failure still go on to the database step.
                JSONArray jsonArray = json.getJSONObject("Alerts").getJSONArray("Alert");
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    Alarm item = new Alarm(object);
                    temp.add(item);
                }
            }catch (Exception e){
                Log.e(TAG,"loadAlarmCallBack->"+e.toString());
            }

            // checkAlarm looks up by ID and only unknown IDs are inserted, so loading twice adds
            // no duplicate rows. Rows that already exist keep their stored values even if the
            // server's values changed.
            for (Alarm item:temp){
                if (!DBHelper.getInstance(alarmAdapter.getContext()).checkAlarm(item.ID)){
                    DBHelper.getInstance(alarmAdapter.getContext()).insertAlarm(item.ID,item.Name,item.Time,item.Repeat,item.Type,item.IsGroup);
                }
            }

            dataList.clear();
            // The list shown comes from the database, not from temp, so it also holds alarms
            // stored earlier.
            dataList.addAll(DBHelper.getInstance(alarmAdapter.getContext()).getAllAlarm());
            alarmAdapter.notifyDataSetChanged();
        }
    };
}
