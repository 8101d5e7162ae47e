/*
 * Builds the account screen: the header title, the subscriber number taken from MainActivity, a
 * count of registered packs, and a two-tab pager holding a pack list and a history list.
 * onCreateView sets up the tabs and then starts one asynchronous JSON request. Its callback
 * refills dataList with registered packs only, writes the count label and hands the list to the
 * pack tab again. The same dataList object goes to MyPackFragment twice: once while empty during
 * view creation, and once after the load.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.TabsPagerAdapter;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Pack;

public class AccountFragment extends BaseFragment {
    private static final String TAG = "AccountFragment";
    TextView textViewMsisdn,textViewPack;
    MyPackFragment myPackFragment;
    HistoryFragment historyFragment;
    /**
     * Only packs whose Registered field equals Pack.REGISTERED end up here, and the list is
     * cleared at the start of every callback.
     */
    public List dataList = new ArrayList();

    /**
     * Left empty, so a swipe refresh wired by BaseFragment.initView reloads nothing on this
     * screen.
     */
    @Override
    public void reload() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // initView has to run first because it is what assigns textViewTitle, which is used on the
        // next line.
        initView(view);
        textViewTitle.setText(R.string.account);
        textViewTitle.setAllCaps(true);
        textViewMsisdn = (TextView) view.findViewById(R.id.text_name);
        textViewPack = (TextView) view.findViewById(R.id.text_pack);

        MainActivity activity = MainActivity.getInstance();
        textViewMsisdn.setText(activity.getMsisdn());

        List fragmentList = new ArrayList<>();
        List titleList = new ArrayList<>();

        myPackFragment = new MyPackFragment();
        // The list is still empty at this point, or holds an earlier load's packs, because the
        // request below has not started yet.
        myPackFragment.setInitParam(this.dataList);
        fragmentList.add(myPackFragment);
        // Titles are matched to fragments by index, so the pack tab is first and the history tab
        // is second.
        titleList.add(getString(R.string.register).toUpperCase());

        historyFragment = new HistoryFragment();
        fragmentList.add(historyFragment);
        titleList.add(getString(R.string.history).toUpperCase());


        TabsPagerAdapter mAdapter = new TabsPagerAdapter(getFragmentManager(), getActivity(), fragmentList,titleList);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(mAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineColor(getResources().getColor(R.color.bg));
        tabs.setIndicatorColor(getResources().getColor(R.color.vinaphone));
        tabs.setShouldExpand(true);
        tabs.setTabPaddingLeftRight(10);
        tabs.setTextColor(getResources().getColor(R.color.white));
        tabs.setAllCaps(false);
        tabs.setViewPager(pager);

        // The request runs asynchronously, so the count label stays unset until
        // loadPackCallBack.success runs after the view is returned.
        new LoadJsonTask(getActivity(),loadPackCallBack).execute("http://media.operator.example/WTV2/reg.jsp");

        return view;
    }

    private LoadJsonCallBack loadPackCallBack = new LoadJsonCallBack() {

        @Override
        public void success(JSONObject json) {
            dataList.clear();
            try {
                // The response is expected as PACKS.PACK. A missing key or a bad item jumps to the
                // catch, and packs added before the failure are kept.
                JSONArray jsonArray = json.getJSONObject("PACKS").getJSONArray("PACK");
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    Pack item = new Pack(object);
                    // Only packs whose Registered field equals REGISTERED are kept, so the count
                    // below covers registered packs only.
                    if (item.Registered==Pack.REGISTERED) dataList.add(item);
                }
            }catch (Exception e){
                Log.e(TAG,"loadPackCallBack->"+e.toString());
            }

            // The count fills the pack_total format string. For example, 5 packs in the response
            // with 2 registered gives a count of 2.
            textViewPack.setText(String.format(textViewPack.getContext().getString(R.string.pack_total),dataList.size()));
            // Passes the refilled list to the pack tab so it receives the loaded data, not just
            // the empty list it got at creation.
            myPackFragment.setInitParam(dataList);
        }
    };
}
