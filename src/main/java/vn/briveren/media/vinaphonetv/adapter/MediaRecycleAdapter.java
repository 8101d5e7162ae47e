/*
 * Shows Media items in a RecyclerView using item_event rows, with the image sized by setItemSize
 * and a tap handled by a MediaClickListener. add and remove change the shared list in place and
 * send the matching insert or remove notification, so only those rows are rebound. Films load
 * ImageDoc and other types load Image, both with a placeholder and center crop.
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
import vn.briveren.media.vinaphonetv.model.Media;

public class MediaRecycleAdapter extends RecyclerView.Adapter<MediaRecycleAdapter.ViewHolder> {
    private List<Media> mDataset;
    private MediaClickListener onItemClickListener = new MediaClickListener();
    private int itemWidth;
    private int itemHeight;
    private boolean showDescription;
    Context context;

    public MediaRecycleAdapter(List myDataset) {
        mDataset = myDataset;
    }

    /**
     * The size is read when each ViewHolder is constructed, so it affects only holders created
     * after this call; set it before the list is first laid out.
     */
    public void setItemSize(int width, int height){
        itemHeight = height;
        itemWidth = width;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    /**
     * Replaces the default listener; with null, taps do nothing.
     */
    public void setOnItemClickListener(MediaClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The caller's list is changed in place, so position must lie between 0 and the current size.
     */
    public void add(int position, Media item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Media item) {
        // indexOf finds the first element equal to the item, so only that one is removed and its
        // position is reported.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MediaRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The first parent's context is kept for Glide in onBindViewHolder, which receives no
        // context of its own.
        if(context==null) context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(MediaRecycleAdapter.ViewHolder holder, int position) {
        final Media item = mDataset.get(position);
        holder.textViewTitle.setText(item.Name);
        if(showDescription) {
            holder.textViewDesc.setText(item.Description);
        }else{
            // INVISIBLE keeps the description's space, so rows keep the same height whether or not
            // it is shown.
            holder.textViewDesc.setVisibility(View.INVISIBLE);
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
        requestOptions.centerCrop();
        if(item.type==Media.TYPE_FILM){
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.ImageDoc).into(holder.imageView);
        }else {
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(item.Image).into(holder.imageView);
        }

        // A fresh listener is set on every bind so a recycled row opens the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v.getContext(),item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewDesc;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.item_title);
            textViewDesc = (TextView) v.findViewById(R.id.item_desc);
            imageView = (ImageView) v.findViewById(R.id.item_image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // Uses the outer adapter's size at construction time; both values are 0 until
            // setItemSize is called.
            params.height = itemHeight;
            params.width = itemWidth;
        }
    }
}
