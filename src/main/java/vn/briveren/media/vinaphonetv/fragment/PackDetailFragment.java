/*
 * Shows one subscription pack, or a block of alternative packs, with its title, description,
 * register and unregister buttons and a paged grid of the channels or media it holds. The caller
 * passes the pack or block with setPack or setInitParam and the mode with setOpenType before the
 * view is created; onCreateView then builds the grid and calls loadData. loadData fetches pages of
 * JSON through LoadJsonTask, and the callbacks append to dataList and refresh the adapter. In
 * TYPE_NEED_LOAD_DETAIL mode the callbacks also overwrite the pack's name, description, price and
 * code before drawing it with showPack. Register and unregister go through a confirmation dialog
 * to the Reg held in reg, and regCallBack then flips the pack's flag, redraws and reloads from
 * page one.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelClickListener;
import vn.briveren.media.vinaphonetv.adapter.ChannelGridAdapter;
import vn.briveren.media.vinaphonetv.adapter.MediaClickListener;
import vn.briveren.media.vinaphonetv.adapter.MediaGridAdapter;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.PackBlock;
import vn.briveren.media.vinaphonetv.model.Reg;
import vn.briveren.media.vinaphonetv.ui.InteractiveScrollView;
import vn.briveren.media.vinaphonetv.util.Message;
import vn.briveren.media.vinaphonetv.util.Util;

/**
 * Implements OnBottomReachedListener so the media scroll view can ask for the next page; only the
 * media branch of onCreateView registers it.
 */
public class PackDetailFragment extends BaseFragment implements InteractiveScrollView.OnBottomReachedListener {
    private static final String TAG = "PackDetailFragment";

    /**
     * Block of packs offered as radio choices: entry 0 supplies the displayed pack, and the
     * checked radio index picks the entry that register or unregister acts on.
     */
    private PackBlock item;
    /**
     * Set to entry 0 of item in onCreateView; its Type chooses channel or media loading, and the
     * load callbacks overwrite its fields from the INFOR object.
     */
    private Pack pack;
    View view;
    /**
     * Assigned by the register or unregister click just before the dialog opens, then read by the
     * dialog's confirm listener and by regCallBack, so it carries the pack the user picked.
     */
    Reg reg;
    /**
     * Shared by whichever grid adapter onCreateView creates; cleared when a load starts at page 1
     * and appended to by each page callback.
     */
    List dataList = new ArrayList();
    ChannelGridAdapter channelGridAdapter;
    MediaGridAdapter mediaGridAdapter;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NEED_LOAD_DETAIL = 1;
    /**
     * TYPE_NORMAL draws the pack at once from the data passed in; TYPE_NEED_LOAD_DETAIL waits for
     * the network info before showPack and turns off grid item clicks.
     */
    private int openType;
    int itemColumn;
    int columnWidth;

    ViewHolder holder = new ViewHolder();
    Reg.RegCallBack regCallBack=new Reg.RegCallBack() {
        @Override
        public void success() {
            // A register raises the flag to 1, an unregister lowers it to 0.
            reg.pack.Registered = reg.pack.Registered == Pack.REGISTERED ? Pack.NON_REGISTERED : Pack.REGISTERED;
            //after success refresh current view
            showPack(view);
            // Resets paging so the grid refills from page one.
            reload();
            //for media packs also refresh Home, MediaGrid & MediaBlock
            if(!Pack.TYPE_CHANNEL.equals(pack.Type)) {
                // Media packs also appear in other screens, so every attached Home, MediaGrid or
                // MediaBlock fragment in the activity's fragment manager is told to reload.
                MainActivity activity = MainActivity.getInstance();
                List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof HomeFragment || fragment instanceof MediaGridFragment || fragment instanceof MediaBlockFragment) {
                        ((BaseFragment) fragment).reload();
                    }
                }
            }
        }
    };

    /**
     * Must run before onCreateView, which reads entry 0 of the block; an empty block fails there.
     */
    public void setInitParam(PackBlock block){
        item = block;
    }
    /**
     * Wraps a single pack in a new one-entry block, so showPack hides the radio group for it.
     */
    public void setPack(Pack pack){
        this.pack = pack;
        item = new PackBlock();
        item.dataList.add(pack);
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pack_detail, container, false);
        initView(view);
        // Overrides any pack given to setPack with the block's first entry; both paths end with
        // the same object when setPack was used.
        pack = (Pack)item.dataList.get(0);
        if(openType==TYPE_NORMAL){
                showPack(view);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Columns are how many vod_width cells fit across the screen, and each column then gets an
        // equal share: a 1080 px screen with a 300 px cell gives 3 columns of 360 px.
        itemColumn=width/getResources().getDimensionPixelSize(R.dimen.vod_width);
        Log.i(TAG, "itemColumn:"+itemColumn);
        columnWidth = width/ itemColumn;

        TextView textViewPackContent = (TextView) view.findViewById(R.id.text_pack_content);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);

        if (Pack.TYPE_VOD.equals(pack.Type)) {
            textViewPackContent.setText(R.string.pack_video);
        }else if (Pack.TYPE_FILM.equals(pack.Type)) {
            textViewPackContent.setText(R.string.pack_film);
        }

        if(!Pack.TYPE_CHANNEL.equals(pack.Type)) {
            mediaGridAdapter = new MediaGridAdapter(view.getContext(), R.layout.item_event, dataList);
            // Media packs get a MediaGridAdapter showing prices and paging on scroll; channel
            // packs get a ChannelGridAdapter with no bottom listener, so channel loading stops
            // after the first page.
            mediaGridAdapter.setShowDescription(false);//in pack detail, each row is a pack do not add desciption
            mediaGridAdapter.setShowPrice(true);
            gridView.setColumnWidth(columnWidth);
            gridView.setAdapter(mediaGridAdapter);
            MediaClickListener mediaClickListener = new MediaClickListener();
            mediaClickListener.setInviteBuyPackEnable(false);
            gridView.setOnItemClickListener(mediaClickListener);
            InteractiveScrollView scrollView = (InteractiveScrollView) view.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(this);
        }else{//if is a Channel Group
            textViewPackContent.setText(R.string.pack_channel);
            channelGridAdapter = new ChannelGridAdapter(view.getContext(), R.layout.item_channel, dataList);
            gridView.setColumnWidth(columnWidth);
            gridView.setAdapter(channelGridAdapter);
            ChannelClickListener channelClickListener = new ChannelClickListener();
            channelClickListener.setInviteBuyPackEnable(false);
            gridView.setOnItemClickListener(channelClickListener);
        }
        // Clears the listener set just above, so items in this mode cannot be opened.
        if (openType==TYPE_NEED_LOAD_DETAIL) {
            gridView.setOnItemClickListener(null);
        }

        if(openType==TYPE_NEED_LOAD_DETAIL && !Pack.TYPE_CHANNEL.equals(pack.Type)){
            textViewPackContent.setVisibility(View.GONE);
        }
        // Starts the first page; page is expected to be 0 here so loadData clears and loads page
        // 1.
        loadData();

        return view;
    }

    /**
     * Draws the header area and wires the buttons; called from onCreateView, the info callbacks
     * and regCallBack, so it rebinds the holder and listeners each time.
     */
    private void showPack(View row) {
        if(row!=null) {
            row.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            row.findViewById(R.id.layout_using).setVisibility(View.VISIBLE);
            row.findViewById(R.id.item_desc).setVisibility(View.VISIBLE);
            row.findViewById(R.id.radioGroup).setVisibility(View.VISIBLE);
            row.findViewById(R.id.button).setVisibility(View.VISIBLE);

            // Strips day, week and month words in both cases from the header title: "ABC tháng"
            // becomes "ABC".
            textViewTitle.setText(pack.Name.replace("ngày","").replace("tuần","").replace("tháng","").replace("NGÀY","").replace("TUẦN","").replace("THÁNG","").trim());

            //create view holder
            holder.textTitle= (TextView) row.findViewById(R.id.item_title);
            holder.textDesc= (TextView) row.findViewById(R.id.item_desc);
            holder.textDetail= (TextView) row.findViewById(R.id.item_detail);
            holder.buttonRegister= (Button) row.findViewById(R.id.button);
            holder.buttonUnregister= (Button) row.findViewById(R.id.button_unreg);
            holder.radioButtons[0]= (RadioButton) row.findViewById(R.id.radioButton01);
            holder.radioButtons[1]= (RadioButton) row.findViewById(R.id.radioButton02);
            holder.radioButtons[2]= (RadioButton) row.findViewById(R.id.radioButton03);
            holder.radioGroup= row.findViewById(R.id.radioGroup);
            holder.radioTextViews[0]= (TextView) row.findViewById(R.id.text_radio01);
            holder.radioTextViews[1]= (TextView) row.findViewById(R.id.text_radio02);
            holder.radioTextViews[2]= (TextView) row.findViewById(R.id.text_radio03);
            holder.layoutRadio03= row.findViewById(R.id.layout_radio03);
            holder.layoutUsing=  row.findViewById(R.id.layout_using);
            // A negative value means no entry is registered; otherwise it is used as the radio
            // index of the registered entry.
            int registered = item.registered();

            // Several packs become radio choices and the description drops the price, since each
            // radio label shows its own price.
            if(item.dataList.size()>1){
                holder.textTitle.setText(pack.Name.replace("ngày","").replace("tuần","").replace("tháng","").trim());

                holder.radioGroup.setVisibility(View.VISIBLE);
                showRadio(item, holder, registered);

                holder.textDesc.setText(pack.getDescWithoutPrice());
            }else {
                holder.radioGroup.setVisibility(View.GONE);
                holder.textTitle.setText(pack.Name);
                holder.textDesc.setText(pack.Description);
            }
            // A registered pack gets the dark button, the in-use area and the unregister button.
            if(registered>=0){
                holder.buttonRegister.setText(R.string.registered);
                holder.buttonRegister.setBackground(row.getResources().getDrawable(R.drawable.button_shape_black));
                holder.layoutUsing.setVisibility(View.VISIBLE);
                holder.buttonUnregister.setVisibility(View.VISIBLE);
                holder.textDetail.setVisibility(View.GONE);
            } else {
                holder.buttonRegister.setText(R.string.register);
                holder.buttonRegister.setBackground(row.getResources().getDrawable(R.drawable.button_shape));
                holder.layoutUsing.setVisibility(View.GONE);
                holder.buttonUnregister.setVisibility(View.GONE);
                holder.textDetail.setVisibility(View.GONE);
            }

            for (RadioButton radioButton:holder.radioButtons) {
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    }
                });
                // Each click checks only the radio whose layout tag, parsed as an integer,
                // matches, making the buttons mutually exclusive by hand.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick:"+v.getTag());
                        setRadioChecked(holder,Integer.valueOf(v.getTag().toString()));
                    }
                });
            }

            // Both handlers act on the value read at render time until showPack runs again, which
            // regCallBack does after a success.
            //setup registration button
            holder.buttonRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With one pack the index is 0; with several, no checked radio gives -1 and a
                    // toast instead of a dialog.
                    if(registered<0) {//do not register an already registered pack again
                        int radioIndex=0;
                        if(item.dataList.size()>1)
                            radioIndex=getRadioCheckedIndex(holder);

                        if(radioIndex<0){
                            Toast.makeText(getActivity(),R.string.radio_pack_empty,Toast.LENGTH_LONG).show();
                        }else {
                            Pack selectedPack = (Pack) item.dataList.get(radioIndex);
                            reg = new Reg(getActivity(), selectedPack, regCallBack);
                            // Nothing is sent yet: regConfirmClick calls reg.register only when
                            // the user confirms the dialog showing the name and formatted price.
                            Message.showConfirmMessage(getActivity(), String.format(getString(R.string.confirm_account), selectedPack.Name, Util.formatPrice(selectedPack.Price)), regConfirmClick, null);
                        }
                    }
                }
            });

            final View.OnClickListener unregListener=new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // showRadio has already checked and locked the registered entry's radio, so
                    // the checked index normally points at it.
                    if(registered>=0) {//only unregister a registered pack
                        int radioIndex=0;
                        if(item.dataList.size()>1)
                            radioIndex=getRadioCheckedIndex(holder);

                        if(radioIndex<0){
                            Log.e(TAG,"Unreg radio index invalid:"+radioIndex);
                        }else {
                            Pack selectedPack = (Pack) item.dataList.get(radioIndex);
                            reg = new Reg(getActivity(), selectedPack, regCallBack);
                            Message.showConfirmMessage(getActivity(), String.format(getString(R.string.confirm_unreg), selectedPack.Name), unregConfirmClick, null);
                        }
                    }
                }
            };

            holder.buttonUnregister.setOnClickListener(unregListener);
        }
    }

    /**
     * Returns the first checked slot in order 0 to 2, or -1 when none is checked.
     */
    private int getRadioCheckedIndex(ViewHolder holder) {
        for (int i = 0; i <holder.radioButtons.length ; i++) {
            RadioButton radioButton = holder.radioButtons[i];
            if(radioButton.isChecked())
                return i;
        }
        return -1;
    }

    /**
     * Unchecks every slot except position; a negative position unchecks all.
     */
    private void setRadioChecked(ViewHolder holder, int position) {
        for (int i = 0; i <holder.radioButtons.length ; i++) {
            RadioButton radioButton = holder.radioButtons[i];
            radioButton.setChecked(i==position);
        }
    }

    /**
     * Labels one radio per block entry with a period name and price, highlights the registered
     * entry and locks the choice while one is active.
     */
    private void showRadio(PackBlock item, ViewHolder holder, int registered) {
        // Shown again after a register or unregister, so only the registered pack stays checked.
        setRadioChecked(holder, registered);
        for (int i = 0; i <item.dataList.size() ; i++) {
            Pack pack = (Pack)item.dataList.get(i);
            String name=pack.Name;
            // Later checks win: code "X30" gets THÁNG, "X10" gets NGÀY, and "X130" matches all
            // three and ends as THÁNG; a code matching none keeps the pack name.
            if(pack.Code.contains("1")){
                name="NGÀY";
            }
            if(pack.Code.contains("7")){
                name="TUẦN";
            }
            if(pack.Code.contains("30")){
                name="THÁNG";
            }
           // Fills the pack_radio format with the period name and the price from Util.formatPrice.
           holder.radioTextViews[i].setText(String.format(holder.radioTextViews[i].getContext().getString(R.string.pack_radio), name, Util.formatPrice(pack.Price)));
            //set color for active radio, the layout's white for the others
            holder.radioTextViews[i].setTextColor(holder.radioTextViews[i].getResources().getColor(i==registered ? R.color.vinaphone : R.color.white));
            //disable radios while a pack is active, enable them otherwise
            holder.radioButtons[i].setEnabled(registered<0);
        }
        // With two entries the third slot's layout is hidden; its radio stays unchecked.
        if(item.dataList.size()==2)
            holder.layoutRadio03.setVisibility(View.GONE);
    }

    @Override
    public void reload(){
        // Set to 0 because loadData increments first, so the next request is page 1 and clears
        // dataList.
        page=0;
        loadData();
    }
    private void loadData() {
        // loading and moreData are raised before the request so scroll triggers wait until a
        // callback clears loading.
        page++;
        loading=true;
        moreData=true;
        if(page==1) {
            dataList.clear();
        }
        if(Pack.TYPE_CHANNEL.equals(pack.Type)) {
            // The paging query is appended with "&", so the base link must already carry a query:
            // base "…?id=5" becomes "…?id=5&ipp=<IPP>&page=2".
            String loadLink = String.format("%s&ipp=%d&page=%d", pack.Detail, IPP, page);
            Log.i(TAG, "load pack content Link->" + loadLink);
            new LoadJsonTask(getActivity(), loadChannelCallBack).execute(loadLink);
        }else{
            String loadLink = String.format("%s&ipp=%d&page=%d", pack.URL_CONTENT, IPP, page);
            Log.i(TAG, "load pack content Link->" + loadLink);
            new LoadJsonTask(getActivity(), loadMediaCallBack).execute(loadLink);

            // Pack info is fetched from pack.Detail on every page load in this mode, not only the
            // first.
            if(openType==TYPE_NEED_LOAD_DETAIL) {
                new LoadJsonTask(getActivity(), loadMediaInforCallBack).execute(pack.Detail);//load pack description
            }
        }
    }

    /**
     * Runs on the dialog's confirm button; reg was set by the click that opened this dialog.
     */
    private DialogInterface.OnClickListener regConfirmClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            reg.register();
        }
    };
    private DialogInterface.OnClickListener unregConfirmClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            reg.unregister();
        }
    };

    /**
     * Used only for media packs in TYPE_NEED_LOAD_DETAIL mode, since channel responses carry INFOR
     * with their list.
     */
    private LoadJsonCallBack loadMediaInforCallBack =new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            try{
                JSONObject infor = json.getJSONObject("INFOR");
                pack.Name=infor.optString("Name");
                pack.Description=infor.optString("Description");
                // optString and optInt fall back to empty text and 0 when a key is absent; a
                // missing INFOR object throws, so the pack keeps its old values.
                pack.Price=infor.optInt("Price");
                pack.Code=infor.optString("Code");
            }catch (Exception ex){
                Log.e(TAG, "loadMediaInfor->"+ex.toString());
            }
            // The pack is drawn even after a parse failure.
            if(openType==TYPE_NEED_LOAD_DETAIL){
                showPack(view);
            }
        }
    };

    /**
     * Appends one page of media and decides whether scrolling may ask for more.
     */
    private LoadJsonCallBack loadMediaCallBack =new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.i(TAG, "loadMediaCallBack Page->"+page);
            List temp=new ArrayList();
            try{
                JSONArray jsonArray;
                // VOD is the default. A film.jsp link makes it a film whatever pack.Type says.
                int type= Media.TYPE_VOD;
                if(Pack.TYPE_FILM.equals(pack.Type)){
                    type= Media.TYPE_FILM;
                }
                // The content link chooses the JSON keys: film.jsp reads FILMS/FILM, mod.jsp reads
                // MODS/MOD, and anything else reads VODS/VOD.
                if(pack.URL_CONTENT.contains("film.jsp")){
                    jsonArray = json.getJSONObject("FILMS").getJSONArray("FILM");
                    type=Media.TYPE_FILM;
                }else if(pack.URL_CONTENT.contains("mod.jsp")){
                    jsonArray = json.getJSONObject("MODS").getJSONArray("MOD");
                }else
                    jsonArray = json.getJSONObject("VODS").getJSONArray("VOD");

                // Items are added to temp as they parse, so a failure midway keeps the earlier
                // items of that page.
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Media media=new Media(jsonItem);
                    media.type=type;
                    media.relatedContentLink=pack.URL_CONTENT;
                    temp.add(media);
                }
            }catch (Exception ex){
                Log.e(TAG, "loadMediaCallBack->"+ex.toString());
                Log.e(TAG, "loadMediaCallBack->"+json);
            }
            // An empty page, including one that failed to parse, sets moreData false, and no more
            // pages are requested until reload.
            moreData = temp.size()>0;
            dataList.addAll(temp);

            // Reached only for media packs, the only case where mediaGridAdapter was created.
            mediaGridAdapter.notifyDataSetChanged();

            loading=false;
        }
    };

    /**
     * Appends one page of channels, then reads INFOR from the same response into pack.
     */
    private LoadJsonCallBack loadChannelCallBack =new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.i(TAG, "loadChannelCallBack Page->"+page);
            List temp=new ArrayList();
            try{
                JSONArray jsonArray = json.getJSONObject("DETAILS").getJSONArray("Channel");
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Channel media=new Channel(jsonItem);
                    temp.add(media);
                }
                // Read only after every channel parsed; a bad channel entry skips the pack info
                // update.
                JSONObject infor = json.getJSONObject("INFOR");
                pack.Name=infor.optString("Name");
                pack.Description=infor.optString("Description");
                pack.Price=infor.optInt("Price");
                pack.Code=infor.optString("Code");
            }catch (Exception ex){
                Log.e(TAG, "loadChannelCallBack->"+ex.toString());
            }
            moreData = temp.size()>0;
            dataList.addAll(temp);

            channelGridAdapter.notifyDataSetChanged();

            loading=false;
            // In this mode the header is drawn only now, after INFOR has filled the pack.
            if(openType==TYPE_NEED_LOAD_DETAIL) {
                showPack(view);
            }
        }
    };

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next page when the last visible child ends inside the list's height and all
     * items are on screen, subject to the same loading and moreData gate as onBottomReached.
     */
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadDone = firstVisibleItem + visibleItemCount == totalItemCount;
        if (loadDone && listview.getChildAt(visibleItemCount - 1) != null && listview.getChildAt(visibleItemCount - 1).getBottom() <= listview.getHeight()) {
            if(!loading && moreData){
                loadData();
            }
        }
    }

    @Override
    public void onBottomReached() {
        if(!loading && moreData){
            Log.i(TAG, "Load more data page->"+(page+1));
            loadData();
        }
    }

    /**
     * Caches the header views; the two three-slot arrays match the three radio layouts, one slot
     * per block entry.
     */
    class ViewHolder{
        View radioGroup;
        View layoutRadio03;
        View layoutUsing;
        TextView textTitle;
        TextView textDesc;
        TextView textDetail;
        Button buttonRegister;
        Button buttonUnregister;
        RadioButton[] radioButtons=new RadioButton[3];
        TextView[] radioTextViews=new TextView[3];
    }
}
