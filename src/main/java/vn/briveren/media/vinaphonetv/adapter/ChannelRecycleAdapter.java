/*
 * Feeds a RecyclerView with Channel items. Each holder inflates item_channel and fixes its image
 * size from the values given to setItemSize. Each bind sets the title, loads the picture with
 * Glide and attaches a click that hands the channel to ChannelClickListener. The context comes
 * from the first parent seen, because the constructor takes none.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Channel;

/**
 * Recycler adapter for Channel items, using the item_channel row layout. A tap plays the channel.
 */
public class ChannelRecycleAdapter extends RecyclerView.Adapter<ChannelRecycleAdapter.ViewHolder> {
    /**
     * Kept by reference; changes to the list show only after the caller notifies the adapter.
     */
    private List<Channel> mDataset;
    private int itemWidth;
    private int itemHeight;
    Context context;

    public ChannelRecycleAdapter(List myDataset) {
        mDataset = myDataset;
    }

    /**
     * Call this before any holder is created: each holder reads the size once.
     */
    public void setItemSize(int width, int height) {
        itemHeight = height;
        itemWidth = width;
    }

    @Override
    public ChannelRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        // Stored from the first parent so that Glide in onBindViewHolder has a context; a holder
        // is always created before its first bind.
        if (context == null) context = parent.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelRecycleAdapter.ViewHolder holder, int position) {
        final Channel item = mDataset.get(position);
        holder.textViewTitle.setText(item.Name);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
        requestOptions.centerCrop();
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.image).into(holder.imageView);

        // The listener is set again on every bind, so a recycled holder plays the channel bound to
        // it now, captured in the final item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tapped view's context and creates a new ChannelClickListener for each
                // tap.
                new ChannelClickListener().onItemClick(v.getContext(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.item_title);
            imageView = (ImageView) v.findViewById(R.id.item_image);
            // The size is applied once, at creation; later binds never change it.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = itemHeight;
            params.width = itemWidth;
        }
    }
}
