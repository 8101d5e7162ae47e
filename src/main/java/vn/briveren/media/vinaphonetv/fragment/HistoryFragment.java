/*
 * Lists the user's history entries, fetched once as JSON each time the view is created. The
 * callback rebuilds the histories list that HistoryAdapter already holds and then notifies the
 * adapter. The fragment has no reload of its own.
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
import vn.briveren.media.vinaphonetv.adapter.HistoryAdapter;
import vn.briveren.media.vinaphonetv.model.History;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;

public class HistoryFragment extends BaseFragment {
    private final String TAG = getClass().getSimpleName();
    private ListView listView;
    HistoryAdapter historyAdapter;

    /**
     * This is the same list instance the adapter was built with, and the callback changes it in
     * place.
     */
    private List histories = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_pack, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        historyAdapter = new HistoryAdapter(getActivity(), R.layout.item_history_list, histories);
        listView.setAdapter(historyAdapter);

        new LoadJsonTask(getActivity(),loadHistoryCallBack).execute("http://media.example/WTV2/history.jsp");

        return view;
    }

    private LoadJsonCallBack loadHistoryCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            histories.clear();
            try {
                // The History value under Historys may be a single object or an array, so it is
                // read untyped.
                Object historyData = json.getJSONObject("Historys").get("History");
                JSONArray jsonArray;

                // a single entry comes as an object instead of an array
                if(historyData instanceof JSONObject){
                    // Wrapping the lone object in a new one-element array lets the loop below
                    // handle both shapes the same way.
                    jsonArray = new JSONArray();
                    jsonArray.put(historyData);
                }else{
                    jsonArray = (JSONArray)historyData;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    History history = new History(jsonItem);
                    histories.add(history);
                }
            } catch (Exception e) {
                // A parse failure keeps the entries added before it, and the adapter is still
                // notified below.
                Log.e(TAG, "loadHistoryCallBack->" + e.toString());
            }

            historyAdapter.notifyDataSetChanged();
        }
    };
}
