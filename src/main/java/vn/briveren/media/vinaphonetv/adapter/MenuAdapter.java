/*
 * Renders the side menu from MenuItem entries of two kinds: separators inflated from item_line,
 * and entries inflated from the given layout with a title and a selection indicator.
 * getItemViewType and getViewTypeCount make the list recycle a row only into a row of the same
 * kind, which keeps each tagged holder matching its layout. Selected entries show the indicator
 * and a highlight color, and the login entry's title follows the login state held by MainActivity.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.MenuItem;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
    private static final int TYPE_MENU =0;
    private static final int TYPE_LINE =1;
    Context context;
    int resourceId;

    public MenuAdapter(Context context, List data, int resourceId) {
        super(context, 0, data);
        this.context = context;
        this.resourceId = resourceId;
    }

    class ViewHolder  {
        View viewIndicator;
        TextView textTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // The context given to the constructor must be an Activity for this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            if(getItemViewType(position)==TYPE_MENU ) {
                row = inflater.inflate(resourceId, parent, false);
                holder = new ViewHolder();
                holder.textTitle = (TextView) row.findViewById(R.id.item_title);
                holder.viewIndicator = row.findViewById(R.id.item_indicator);
            }else{
                row = inflater.inflate(R.layout.item_line, parent, false);
                // Separator rows get an empty holder, so their tag is set but holds no views.
                holder = new ViewHolder();
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        MenuItem item = getItem(position);
        // The indicator and the color are set in both states because recycled rows keep their
        // previous values.
        if(getItemViewType(position)==TYPE_MENU ) {
            holder.textTitle.setText(item.title);
            holder.viewIndicator.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            if (item.selected) {
                holder.textTitle.setTextColor(context.getResources().getColor(R.color.vinaphone));
            } else {
                holder.textTitle.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        // The login entry's title is overwritten on every bind, showing logout while logged in and
        // login otherwise; this needs the login entry to be a menu row, since a separator holder
        // has no title view.
        if( item.type.equals(MenuItem.TYPE_LOGIN)){
            MainActivity mainActivity = MainActivity.getInstance();
            holder.textTitle.setText(mainActivity.isLogin()? R.string.logout: R.string.login);
        }
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem item = getItem(position);
        // Any type other than TYPE_LINE counts as a menu row, including the login type; the type
        // must be non-null for equals.
        return item.type.equals(MenuItem.TYPE_LINE)? TYPE_LINE: TYPE_MENU;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
