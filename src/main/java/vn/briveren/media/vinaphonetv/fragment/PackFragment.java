/*
 * Shows subscription packs fetched as JSON from a link, grouped into blocks and filtered by a
 * spinner. reload clears every list and starts a LoadJsonTask. loadPackCallBack groups the packs
 * by their Group value into PackBlocks, fills allList and the three per-type lists, then replays
 * the spinner's current selection so that onItemSelected copies the matching list into blockList,
 * which is the list the adapter draws. setInitParam must run before the view is created, because
 * reload fetches the stored link. A successful registration from the adapter reloads this fragment
 * and several other content fragments.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.PackAdapter;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.PackBlock;
import vn.briveren.media.vinaphonetv.model.Reg;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Progress;

public class PackFragment extends BaseFragment {
    /**
     * The PackAdapter holds this exact list object, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    public List<PackBlock> blockList = new ArrayList<>();
    /**
     * Every group block from the last load. The three lists below hold the blocks of allList split
     * by block type.
     */
    public List<PackBlock> allList = new ArrayList<>();
    public List<PackBlock> channelPackList = new ArrayList<>();
    public List<PackBlock> vodPackList = new ArrayList<>();
    public List<PackBlock> filmPackList = new ArrayList<>();

    private static final String TAG = "PackFragment";

    private String link;

    PackAdapter packAdapter;
    Spinner spin;

    /**
     * Call before onCreateView: the header shows title, and reload fetches from link.
     */
    public void setInitParam(String link, String title) {
        this.link = link;
        this.title = title;
    }

    /**
     * Runs after a registration succeeds. It reloads this pack list, then reloads each fragment in
     * the activity's fragment manager that is a HomeFragment, MediaGridFragment or
     * MediaBlockFragment, so their content reflects the new subscription. Other fragments are left
     * as they are.
     */
    Reg.RegCallBack regCallBack = new Reg.RegCallBack() {
        @Override
        public void success() {
            reload();
            MainActivity mainActivity = MainActivity.getInstance();
            List<Fragment> fragmentList = mainActivity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof HomeFragment || fragment instanceof MediaGridFragment || fragment instanceof MediaBlockFragment) {
                    ((BaseFragment) fragment).reload();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pack, container, false);
        initView(view);
        textViewTitle.setText(title);

        ListView listView = view.findViewById(R.id.listview);
        packAdapter = new PackAdapter(getActivity(), blockList, R.layout.item_pack);
        packAdapter.setRegCallBack(regCallBack);
        listView.setAdapter(packAdapter);

        // The order of the pack_group entries must match the position checks in onItemSelected: 0
        // all, 1 channel, 2 film, 3 VOD.
        String[] packGroups = getResources().getStringArray(R.array.pack_group);
        spin = view.findViewById(R.id.spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_spinner, packGroups);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spin.setAdapter(spinnerArrayAdapter);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Clearing first makes a group switch replace the list rather than append to it.
                // Any position above 3 leaves the list empty.
                blockList.clear();

                if (position == 0) {
                    blockList.addAll(allList);
                }
                if (position == 1) {
                    blockList.addAll(channelPackList);
                }
                if (position == 2) {
                    blockList.addAll(filmPackList);
                }
                if (position == 3) {
                    blockList.addAll(vodPackList);
                }

                packAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The first load waits one second behind a progress dialog. The dialog is dismissed just
        // before reload starts the request.
        Handler handler = new Handler();
        final Progress progress = Progress.show(getContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                reload();
            }
        }, 1000);
        return view;
    }

    @Override
    public void reload() {
        // All five lists are emptied before the new request so the results do not stack on the
        // previous load. The screen stays empty until the callback replays the spinner selection.
        blockList.clear();
        allList.clear();
        channelPackList.clear();
        vodPackList.clear();
        filmPackList.clear();
        new LoadJsonTask(getActivity(), loadPackCallBack).execute(link);
    }

    private LoadJsonCallBack loadPackCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                // Maps a group name to its block, so packs with the same Group share one block.
                // Because this is a HashMap, the blocks reach allList in no set order, not in JSON
                // order.
                HashMap<String, PackBlock> packBlockHashMap = new HashMap<>();
                // Expects a PACKS object that holds a PACK array. Any exception before the addAll
                // below is caught, leaving allList empty. The type split and the spinner refresh
                // still run afterwards.
                JSONArray packArray = jsonObject.getJSONObject("PACKS").getJSONArray("PACK");
                for (int i = 0; i < packArray.length(); i++) {
                    JSONObject packObject = packArray.getJSONObject(i);
                    Pack pack = new Pack(packObject);

                    PackBlock packBlock;
                    if (packBlockHashMap.containsKey(pack.Group)) {
                        packBlock = packBlockHashMap.get(pack.Group);
                    } else {
                        packBlock = new PackBlock();
                        packBlockHashMap.put(pack.Group, packBlock);
                    }

                    packBlock.dataList.add(pack);

                    // A pack whose ID is in FIXED_FILM_PACK is forced to the film type, whatever
                    // type the Pack parsed from its JSON.
                    if (Constant.FIXED_FILM_PACK.contains(pack.ID)) {
                        pack.Type = Pack.TYPE_FILM;
                    }
                }

                allList.addAll(packBlockHashMap.values());

                for (PackBlock packBlock : allList) {
                    // Sorts with Pack's natural ordering. Blocks with a single pack are skipped.
                    if (packBlock.dataList.size() > 1) {
                        Collections.sort(packBlock.dataList);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "loadPackCallBack->" + e.toString());
            }

            // Sits outside the try, so it runs even after a parse failure. The three checks are
            // independent. A block that matches none of the types appears only under "all"
            // (position 0).
            for (PackBlock packBlock : allList) {
                if (packBlock.getType().equals(PackBlock.TYPE_CHANNEL)) {
                    channelPackList.add(packBlock);
                }
                if (packBlock.getType().equals(PackBlock.TYPE_VOD)) {
                    vodPackList.add(packBlock);
                }
                if (packBlock.getType().equals(PackBlock.TYPE_FILM)) {
                    filmPackList.add(packBlock);
                }
            }

            // The list shows the group the spinner currently shows.
            spin.getOnItemSelectedListener().onItemSelected(spin, null, spin.getSelectedItemPosition(), 0);
        }
    };
}
