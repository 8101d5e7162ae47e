/*
 * Builds grid cells for Channel items. Each cell is inflated from the given layout once and reused
 * through a ViewHolder tag. On each call the image height is recomputed from the image's layout
 * width, the title is set from Name, and the picture is loaded by Glide with a placeholder and
 * center crop.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.util.Constant;

/**
 * Grid adapter for Channel items. The row layout comes from resourceId, not from the base class.
 */
public class ChannelGridAdapter extends ArrayAdapter {
    Context context;
    private int resourceId;

    public ChannelGridAdapter(Context context, int resourceId, List data) {
        // The base class gets 0 as its resource because getView never calls super; it inflates
        // resourceId itself.
        super(context, 0, data);
        this.context = context;
        this.resourceId = resourceId;
    }

    class ViewHolder {
        TextView textViewTitle;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel item = (Channel) getItem(position);
        View row = convertView;
        ViewHolder holder;
        // A new row looks up its views once and stores them in its tag; a recycled row reads them
        // back.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) row.findViewById(R.id.item_title);
            holder.imageView = (ImageView) row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // The height follows the fixed width of the layout's image, in the channel's 4:3 shape.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // Precondition: the layout gives item_image a width in pixels, because the width is read
        // from the layout params and is not measured.
        params.height = Math.round(params.width * Constant.CHANNEL_SCALE);

        holder.textViewTitle.setText(item.Name);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
        requestOptions.centerCrop();
        // Loading into an ImageView that Glide already used replaces the earlier request, so a
        // recycled cell shows the new channel's picture.
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.image).into(holder.imageView);
        return row;
    }
}
