/*
 * Binds a list of PackBlock entries to rows that show either one pack or a group of packs chosen
 * by radio buttons, with register and unregister buttons driven by PackBlock.registered(). getView
 * inflates or recycles a row with its ViewHolder, fills the title and description, lets showRadio
 * label the radios for groups, and wires click listeners for the detail screen, the radios and the
 * two buttons. A register or unregister click builds a Reg for the chosen pack into the shared reg
 * field and opens a confirmation dialog. The dialog's positive listener then calls register or
 * unregister on whatever Reg that field holds when it is pressed.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.fragment.PackDetailFragment;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.PackBlock;
import vn.briveren.media.vinaphonetv.model.Reg;
import vn.briveren.media.vinaphonetv.util.Message;
import vn.briveren.media.vinaphonetv.util.Util;

public class PackAdapter extends ArrayAdapter<PackBlock> {


    Context context;
    /**
     * Layout inflated for single-pack rows; the constructor's third argument is kept here while
     * the superclass receives 0 as its resource.
     */
    int resourceId;

    private static final String TAG = "PackAdapter";
    /**
     * Last Reg built by any row's button click; both confirm listeners act on this one shared
     * field, so a later click on another row replaces the pack they will act on.
     */
    Reg reg;

    /**
     * Handed to every Reg built here; if setRegCallBack has not been called first, each Reg
     * receives null.
     */
    Reg.RegCallBack regCallBack;

    public void setRegCallBack(Reg.RegCallBack regCallBack) {
        this.regCallBack = regCallBack;
    }

    /**
     * data is a raw List handed to ArrayAdapter; getView and getItemViewType read its elements as
     * PackBlock.
     */
    public PackAdapter(Context context, List data, int textViewResourceId) {
        super(context, 0, data);
        this.context = context;
        this.resourceId = textViewResourceId;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById; radio slot i shows pack i of
     * PackBlock.dataList.
     */
    class ViewHolder {
        TextView textTitle;
        TextView textDesc;
        TextView textDetail;
        Button buttonRegister;
        Button buttonUnregister;

        View radioGroup;
        RadioButton[] radioButtons=new RadioButton[3];
        TextView[] radioTextViews=new TextView[3];
        View layoutRadio03;
        View layoutUsing;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final ViewHolder holder ;
        // Only a new row is inflated; a recycled convertView reuses the ViewHolder kept in its
        // tag.
        if (row == null) {
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            // getItemViewType returns TYPE_PACK_SINGLE for every item, so every row is built from
            // resourceId and gets a filled holder.
            if (getItemViewType(position)==TYPE_PACK_SINGLE){
                row=inflater.inflate(resourceId, parent,false);
                holder=new ViewHolder();
                holder.textTitle = (TextView) row.findViewById(R.id.item_title);
                holder.textDesc = (TextView) row.findViewById(R.id.item_desc);
                holder.textDetail = (TextView) row.findViewById(R.id.item_detail);
                holder.buttonRegister = (Button) row.findViewById(R.id.button);
                holder.buttonUnregister = (Button)row.findViewById(R.id.button_unreg);
                holder.radioButtons[0]=(RadioButton) row.findViewById(R.id.radioButton01);
                holder.radioButtons[1]=(RadioButton) row.findViewById(R.id.radioButton02);
                holder.radioButtons[2]=(RadioButton) row.findViewById(R.id.radioButton03);
                holder.radioGroup=row.findViewById(R.id.radioGroup);
                holder.radioTextViews[0]=(TextView) row.findViewById(R.id.text_radio01);
                holder.radioTextViews[1]=(TextView) row.findViewById(R.id.text_radio02);
                holder.radioTextViews[2]=(TextView) row.findViewById(R.id.text_radio03);
                holder.layoutRadio03=row.findViewById(R.id.layout_radio03);
                holder.layoutUsing=row.findViewById(R.id.layout_using);
            }
            else{
                row = inflater.inflate(R.layout.item_line, parent, false);
                holder=new ViewHolder();
            }
            row.setTag(holder);
        }
        else
            holder = (ViewHolder)row.getTag();

        final PackBlock item =getItem(position);
        // The first pack gives the title and description; registered is used below as an index
        // into dataList when non-negative and as the not-registered case when negative.
        Pack pack=(Pack) item.dataList.get(0);
        final int registered=item.registered();


        // A group's title is the first pack's name with the day, week and month words removed in
        // both cases, so a name like "VTV NGÀY" becomes "VTV".
        if (item.dataList.size()>1)  {
            //group pack 1 ngay/1 tuan/1 thang
            String groupName=pack.Name.replace("ngày","").replace("tuần","").replace("tháng","")
                    .replace("NGÀY","").replace("TUẦN","").replace("THÁNG","").trim();
            holder.textTitle.setText(groupName);
            holder.radioGroup.setVisibility(View.VISIBLE);
            showRadio(item,holder,registered);
            // Each radio label already carries its pack's price, and the group description comes
            // from getDescWithoutPrice.
            holder.textDesc.setText(pack.getDescWithoutPrice());
        }
        else{

            // Visibility is set in both branches because a recycled row may last have shown a
            // group.
            holder.radioGroup.setVisibility(View.GONE);
            holder.textTitle.setText(pack.Name);
            holder.textDesc.setText(pack.Description);
        }
        /*
       register and unregister button
        */
        if (registered>=0){
            //da dk
            holder.buttonRegister.setText(R.string.registered);

            // A registered pack gets the black button and shows the in-use layout and unregister
            // button while hiding the detail text; the else branch restores all four for recycled
            // rows.
            holder.buttonRegister.setBackground(context.getResources().getDrawable(R.drawable.button_shape_black));
            holder.layoutUsing.setVisibility(View.VISIBLE);
            holder.buttonUnregister.setVisibility(View.VISIBLE);
            holder.textDetail.setVisibility(View.GONE);

        }
        else {
            //chua dang ky
                holder.buttonRegister.setText(R.string.register);
                holder.buttonRegister.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
                holder.layoutUsing.setVisibility(View.GONE);
                holder.buttonUnregister.setVisibility(View.GONE);
                holder.textDetail.setVisibility(View.VISIBLE);
        }

       // Opens PackDetailFragment for this block from both the title and the detail text; context
       // must be a MainActivity, or the cast throws ClassCastException.
       View.OnClickListener detailOnClick=new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               PackDetailFragment packDetailFragment=new PackDetailFragment();
               packDetailFragment.setInitParam(item);
               MainActivity main=(MainActivity)PackAdapter.this.context;
               main.addFragment(packDetailFragment);
           }

       };
        // Listeners are set again on every bind, so each one captures this row's item, holder and
        // registered value rather than those of an earlier item.
        holder.textDetail.setOnClickListener(detailOnClick);
        holder.textTitle.setOnClickListener(detailOnClick);

        // Clicks go through setRadioChecked, which keeps at most one of the three radios checked.
        for(RadioButton radioButton:holder.radioButtons){
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }

            });//end checkchange
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:"+v.getTag());
                // the button's tag holds its index within the group
                setRadioChecked(holder,Integer.valueOf(v.getTag().toString()));
            }
        });
    }//end for radioButton

        // Register only acts while nothing is registered; a single pack uses index 0, a group uses
        // the checked radio, and with none checked a toast asks for a choice and no Reg is built.
        holder.buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registered<0){

                        //chua dang ky
                        int selectIndex=0 ;
                        if (item.dataList.size()>1) {
                            selectIndex=getRadioCheckedIndex(holder);
                        }
                        if (selectIndex<0){
                            Toast.makeText(PackAdapter.this.context,R.string.radio_pack_empty, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Pack selectedPack= (Pack) item.dataList.get(selectIndex);
                        // The new Reg replaces the shared field before the dialog opens, so
                        // confirming registers this selected pack.
                        reg=new Reg(context,selectedPack,regCallBack);
                        Message.showConfirmMessage(PackAdapter.this.context, String.format( PackAdapter.this.context.getString(R.string.confirm_account),
                                selectedPack.Name, Util.formatPrice(selectedPack.Price)),
                                regConfirmClick,null);
                    }

            }});

        // Unregister mirrors register; since showRadio checks the registered pack and disables the
        // radios, a group's checked index here is the registered one.
        holder.buttonUnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registered>=0){
                    //da dk
                    int index=0 ;
                    if (item.dataList.size()>1) {
                        index =getRadioCheckedIndex(holder);
                    }
                    if (index<0){
                        Log.e(TAG, "Unreg radio index invalid:"+index );
                        return;
                    }
                    Pack selectedPack=(Pack) item.dataList.get(index);
                    reg=new Reg(context,selectedPack,regCallBack);
                    Message.showConfirmMessage(PackAdapter.this.context, String.format( PackAdapter.this.context.getString(R.string.confirm_unreg),
                            selectedPack.Name),
                            unregConfirmClick,null);
                }
            }});
        return row;
    }//get view
    /**
     * Checks the radio at selectIndex and unchecks the rest; an index outside 0..2, such as -1 for
     * an unregistered group, leaves all three unchecked.
     */
    private void setRadioChecked(ViewHolder vh,int selectIndex){
        for(int i=0;i<vh.radioButtons.length;i++){
            RadioButton radioButton=vh.radioButtons[i];
            if(i==selectIndex){
                radioButton.setChecked(true);
            }
            else radioButton.setChecked(false);
        }
    }

    /**
     * Returns the lowest checked radio index, or -1 when none is checked.
     */
    private int getRadioCheckedIndex(ViewHolder vh){
        for(int i=0;i<vh.radioButtons.length;i++){
            RadioButton radioButton=vh.radioButtons[i];
            if(radioButton.isChecked()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Positive button of the register dialog; acts on the reg field as it stands when pressed.
     */
    private DialogInterface.OnClickListener regConfirmClick=new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            reg.register();
        }
    };

    /**
     * Positive button of the unregister dialog, acting on the same shared reg field.
     */
    private DialogInterface.OnClickListener unregConfirmClick=new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            reg.unregister();
        }
    };



    /**
     * Labels one radio per pack in the group; the label name comes from the pack code, and later
     * checks override earlier ones, so a code "X7" gives TUẦN and a code "130" gives THÁNG.
     */
    private void showRadio(PackBlock item, ViewHolder holder, int registered){
        // A recycled row may have shown another group, so only the registered pack stays checked.
        setRadioChecked(holder, registered);
        for (int i=0;i<item.dataList.size();i++){
            Pack pack=(Pack) item.dataList.get(i);
            String name=pack.Name;
            if (pack.Code.contains("1"))
                name="NGÀY";
            if (pack.Code.contains("7"))
                name="TUẦN";
            if (pack.Code.contains("30"))
                name="THÁNG";
            holder.radioTextViews[i].setText(String.format(context.getString(R.string.pack_radio),
                    name,Util.formatPrice(pack.Price)
                        ));
            // The registered pack is highlighted, the others keep the layout's white. While any
            // pack is registered, every radio is disabled so the choice cannot change; otherwise
            // each is enabled.
            holder.radioTextViews[i].setTextColor(context.getResources().getColor(i==registered ? R.color.vinaphone : R.color.white));
            holder.radioButtons[i].setEnabled(registered < 0);
        }
        // A two-pack group hides the third slot, a three-pack group shows it again.
        holder.layoutRadio03.setVisibility(item.dataList.size()==2 ? View.GONE : View.VISIBLE);


    }



    private static final int TYPE_PACK_SINGLE = 0;
    private static final int TYPE_PACK_COMBO = 1;


    /**
     * A list size is never below zero, so every item reports TYPE_PACK_SINGLE, matching
     * getViewTypeCount's single type.
     */
    @Override
    public int getItemViewType(int position) {
        PackBlock item =getItem(position);


        if (item.dataList.size()<0){
            return TYPE_PACK_COMBO;
        }

        return TYPE_PACK_SINGLE;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }


}
