/*
 * Lists a channel's schedule entries in item_schedule rows, with Start_date in the time field and
 * Info in the title, and reuses convertView when one is given.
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
import vn.briveren.media.vinaphonetv.model.ChannelSchedule;

/**
 * Rows of a channel's schedule: start time and programme.
 */
public class ChannelScheduleAdapter extends ArrayAdapter<ChannelSchedule> {
    Context context;

    public ChannelScheduleAdapter(Context context, List data) {
        super(context, 0, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // No holder is kept, so both views are looked up again on every call, for new and recycled
        // rows alike.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        }
        ChannelSchedule item = getItem(position);
        ((TextView) row.findViewById(R.id.item_time)).setText(item.Start_date);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.Info);
        return row;
    }
}
