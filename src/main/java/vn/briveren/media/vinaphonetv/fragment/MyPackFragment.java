/*
 * Shows a list of packs handed in by the caller; nothing is fetched, and reload does nothing.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.MyPackAdapter;

public class MyPackFragment extends BaseFragment {
    private static final String TAG = "PackFragment";
    public List dataList = new ArrayList<>();
    MyPackAdapter packAdapter;

    /**
     * Copies the entries into this fragment's own list, which the adapter wraps, so later changes
     * to the caller's list are not seen. If called before the view exists, only the list is
     * filled, and the adapter built in onCreateView picks it up.
     */
    public void setInitParam(List dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        if (packAdapter != null)
            packAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_pack, container, false);
        initView(view);
        ListView listView = view.findViewById(R.id.listview);
        packAdapter = new MyPackAdapter(getActivity(), dataList, R.layout.item_my_pack);
        listView.setAdapter(packAdapter);
        return view;
    }

    @Override
    public void reload() {

    }
}
