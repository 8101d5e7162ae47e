/*
 * Pages Media items as banner images, one inflated item_top_vod view per page. Each image is
 * forced to the width given at construction and to a 16:9 height derived from it. A tap goes to
 * the ItemPagerListener if one is set, else to an internal MediaClickListener. Page views are
 * added to and removed from the container directly and serve as their own page keys.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Media;

public class MediaPagerAdapter extends PagerAdapter {
    private static final String TAG = "MediaPagerAdapter";
    Context context;
    List<Media> data;
    ItemPagerListener itemPagerListener;
    final float SCALE = 16f / 9f;
    private MediaClickListener onItemClickListener = new MediaClickListener();
    int width;
    int height;

    public MediaPagerAdapter(List data, int width) {
        this.data = data;
        this.width = width;
        // Width over height is 16:9, so a width of 1600 gives 1600 / 1.777… = 900 after rounding.
        this.height = Math.round(width / SCALE);
    }

    public void setItemPagerListener(ItemPagerListener itemPagerListener) {
        this.itemPagerListener = itemPagerListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the added view itself as
        // the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The constructor takes no context, so the first container's context is kept for inflating
        // and for Glide.
        if(context==null) context = container.getContext();
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View itemView = inflater.inflate(R.layout.item_top_vod, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_image);

        final Media media = data.get(position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
        requestOptions.centerCrop();
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(media.Image).into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The internal listener is created with the adapter and has no setter, so it
                // handles the tap whenever no pager listener is set.
                if (itemPagerListener != null) {
                    itemPagerListener.onItemClick(v.getContext(), media);
                } else if (onItemClickListener!=null) {
                    onItemClickListener.onItemClick(v.getContext(), media);
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }
}
