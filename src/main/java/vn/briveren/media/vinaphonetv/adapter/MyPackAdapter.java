/*
 * Lists Pack entries in rows inflated from the layout the caller passes in, which must contain
 * item_title and item_desc. Name goes to the title and EndDate to the description.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Pack;

/**
 * Rows of the user's registered packs: name and end date.
 */
public class MyPackAdapter extends ArrayAdapter<Pack> {
    Context context;
    int resourceId;

    public MyPackAdapter(Context context, List data, int resourceId) {
        super(context, 0, data);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, and its views are looked up again each time.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resourceId, parent, false);
        }
        Pack item = getItem(position);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.Name);
        ((TextView) row.findViewById(R.id.item_desc)).setText(item.EndDate);
        return row;
    }
}
