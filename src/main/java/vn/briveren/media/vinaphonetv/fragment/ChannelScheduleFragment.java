/*
 * Shows one channel's schedule as a list, fetched as JSON from the address passed to setInitParam.
 * onCreateView builds the list over dataList and starts the first fetch, and reload starts
 * another. Each answer goes to loadScheduleCallBack, which refills dataList in place, refreshes
 * the adapter, and shows the updating text only when no item was parsed.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelScheduleAdapter;
import vn.briveren.media.vinaphonetv.model.ChannelSchedule;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;

/**
 * Fragment schedule of a channel
 */

public class ChannelScheduleFragment extends BaseFragment {
    private ChannelScheduleAdapter scheduleAdapter;
    private ListView listView;
    private TextView textViewScheduleUpdating;
    /**
     * scheduleAdapter is built over this same list, so the list is cleared and refilled in place,
     * never replaced; a new list would leave the adapter showing stale items.
     */
    private List dataList = new ArrayList();
    private static final String TAG = "ChannelScheduleFragment";
    private String link;
    public ChannelScheduleFragment() {
    }

    /**
     * Must be called before the view is created, because onCreateView and reload both pass link
     * straight to the fetch.
     */
    public void setInitParam(String link){
        this.link = link;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        initView(view);
        textViewScheduleUpdating = (TextView) view.findViewById(R.id.text_schedule_updating);

        listView = (ListView)view.findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        scheduleAdapter = new ChannelScheduleAdapter(getActivity(),dataList);
        listView.setAdapter(scheduleAdapter);

        new LoadJsonTask(loadScheduleCallBack).execute(link);

        return view;
    }

    private LoadJsonCallBack loadScheduleCallBack = new LoadJsonCallBack(){
        @Override
        public void success(JSONObject json) {
            dataList.clear();
            Log.i(TAG,"loadScheduleCallBack Page->"+page);
            try{
                // Expects an object SCHEDULES holding an array Schedule. If either is missing, or
                // an item fails to parse, the catch keeps whatever items were added before the
                // failure.
                JSONArray jsonArray = json.getJSONObject("SCHEDULES").getJSONArray("Schedule");
                for (int i=0;i<jsonArray.length();++i)
                {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    ChannelSchedule schedule = new ChannelSchedule(jsonItem);
                    dataList.add(schedule);
                }
            }catch (Exception e){
                Log.e(TAG,"loadScheduleCallBack->"+e.toString());
            }
            // The adapter is notified even after a failure, so a cleared list shows as empty
            // rather than keeping the old rows.
            scheduleAdapter.notifyDataSetChanged();
            // An empty list, including one emptied by a failed parse, shows the updating text in
            // place of any rows.
            if(dataList.size() > 0){
                textViewScheduleUpdating.setVisibility(View.GONE);
            }else{
                textViewScheduleUpdating.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void  reload(){
        new LoadJsonTask(loadScheduleCallBack).execute(link);
    }
}
