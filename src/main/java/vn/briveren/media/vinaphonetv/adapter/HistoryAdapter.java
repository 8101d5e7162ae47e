/*
 * Lists History records as rows showing the name, a valid or expired status, the package type, and
 * the date split into day and month. The caller's layout must contain the five views the holder
 * looks up, and the context must be an Activity. Time is parsed with the full pattern and printed
 * again as a two-digit day and an MM/yyyy month.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.History;

public class HistoryAdapter extends ArrayAdapter<History> {

    private static final String TAG = "HistoryAdapter";

    /**
     * Static, so every adapter instance shares these formatters.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat dateFormatDay = new SimpleDateFormat(
            "dd", Locale.US);
    private static final SimpleDateFormat dateFormatMonth = new SimpleDateFormat(
            "MM/yyyy", Locale.US);

    Context context;
    int layoutResourceId;

    /**
     * Raw list; getView casts each entry to History.
     */
    List data = new ArrayList();

    public HistoryAdapter(Context context, int layoutResourceId, List data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            // Inflates the layout given to the constructor, not a fixed one.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.textViewDay = (TextView) row.findViewById(R.id.item_day);
            holder.textViewMonth = (TextView) row.findViewById(R.id.item_month);
            holder.textViewTitle = (TextView) row.findViewById(R.id.item_title);
            holder.textViewStatus = (TextView) row.findViewById(R.id.item_status);
            holder.textViewType = (TextView) row.findViewById(R.id.item_type);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        History item = (History) data.get(position);
        holder.textViewTitle.setText(item.Name);

        // Active 0 is shown as expired; any other value is shown as valid.
        if (item.Active == 0) {
            holder.textViewStatus.setText(context.getResources().getString(R.string.status_expire));
        } else {
            holder.textViewStatus.setText(context.getResources().getString(R.string.status_valid));
        }
        // The history_package string is a format pattern filled with the item's Type.
        holder.textViewType.setText(String.format(context.getResources().getString(R.string.history_package),
                item.Type));
        try {
            // Time must look like "yyyy-MM-dd HH:mm:ss"; e.g. "... 08:15:00" on the 5th of a month
            // gives day "05" and that month as MM/yyyy.
            Date date = dateFormat.parse(item.Time);

            holder.textViewDay.setText(dateFormatDay.format(date));
            holder.textViewMonth.setText(dateFormatMonth.format(date));

        } catch (Exception e) {
            // On a parse failure the day and month stay empty, so a recycled row does not keep
            // those of the item it showed before.
            holder.textViewDay.setText("");
            holder.textViewMonth.setText("");
            Log.e(TAG, "parse date error->" + e);
        }
        return row;

    }

    class ViewHolder {
        TextView textViewDay;
        TextView textViewMonth;
        TextView textViewTitle;
        TextView textViewStatus;
        TextView textViewType;
    }
}
