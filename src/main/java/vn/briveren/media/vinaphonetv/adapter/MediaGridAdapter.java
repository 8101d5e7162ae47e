/*
 * Binds Media items into grid cells inflated from the layout ID given at construction, reusing
 * each cell's ViewHolder through the view tag. For each item it derives the image height from the
 * layout's width with a film or non-film ratio, loads the artwork with Glide over a placeholder,
 * and shows the description and price only when the matching flags are set. Both flags start false
 * and are read at every bind, so a change applies to cells bound afterwards.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.util.Constant;

public class MediaGridAdapter extends ArrayAdapter {
    private static final String TAG = "MediaGridAdapter";
    Context context;
    private int resourceId;
    boolean showDescription;
    boolean showPrice;

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * The superclass gets resource 0 because getView inflates resourceId itself.
     */
    public MediaGridAdapter(Context context, int resourceId, List data) {
        super(context, 0, data);
        this.context = context;
        this.resourceId = resourceId;
    }

    class ViewHolder  {
        TextView textViewTitle;
        TextView textViewDesc;
        ImageView imageView;
        TextView textViewPrice;
        LinearLayout layoutPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list is raw, so each element must be a Media or this cast throws.
        Media item = (Media) getItem(position);
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resourceId, parent, false);

            holder = new ViewHolder();
            holder.textViewTitle = (TextView) row.findViewById(R.id.item_title);
            holder.textViewDesc = (TextView) row.findViewById(R.id.item_desc);
            holder.textViewPrice = (TextView) row.findViewById(R.id.item_price);
            holder.imageView = (ImageView) row.findViewById(R.id.item_image);
            holder.layoutPrice = (LinearLayout) row.findViewById(R.id.layout_price);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Only the height is changed; the width comes from the layout of resourceId, and the
        // params object is edited in place.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        if(item.type==Media.TYPE_FILM) {
            // Film images are portrait. For example, a width of 140 gives a height of 190.
            params.height = Math.round(params.width * Constant.FILM_SCALE);
        }else {
            params.height = Math.round(params.width * Constant.VOD_SCALE);
        }

        holder.textViewTitle.setText(item.Name);
        if(showDescription) {
            holder.textViewDesc.setText(item.Description);
        }else{
            // The flag is the same for every cell, so hiding here is never undone for a recycled
            // cell.
            holder.textViewDesc.setVisibility(View.GONE);
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
        requestOptions.centerCrop();
        // Film cells also center the price block, while other cells only center it vertically.
        if(item.type==Media.TYPE_FILM){
            // A film loads the ImageDoc artwork; every other type loads Image.
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.ImageDoc).into(holder.imageView);
            holder.layoutPrice.setGravity(Gravity.CENTER);
        }else {
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.Image).into(holder.imageView);
            holder.layoutPrice.setGravity(Gravity.CENTER_VERTICAL);
        }

        // When showPrice is false the whole price block is hidden and item_price is left
        // untouched.
        if(showPrice) {
            holder.layoutPrice.setVisibility(View.VISIBLE);
            holder.textViewPrice.setText(item.getPriceText(context));
        }else {
            holder.layoutPrice.setVisibility(View.GONE);
        }


        return row;
    }
}
