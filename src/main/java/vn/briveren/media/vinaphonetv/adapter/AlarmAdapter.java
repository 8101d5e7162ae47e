/*
 * Lists Alarm records as rows showing name, time, a repeat label and an on/off switch, and turns
 * each switch into scheduling or cancelling that alarm. getView binds a row and attaches a
 * SwitchListener bound to that row's Alarm. When the switch is flipped, the listener builds a
 * broadcast to AlarmReceiver and either registers it with the shared MainActivity.alarmMgr or
 * cancels it. It then writes the new status through DBHelper and into the Alarm object.
 * MainActivity.alarmMgr must already be set before any switch is toggled, and the context must be
 * an Activity.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.alarm.AlarmReceiver;
import vn.briveren.media.vinaphonetv.model.Alarm;
import vn.briveren.media.vinaphonetv.util.DBHelper;

public class AlarmAdapter extends ArrayAdapter<Alarm> {

    private final String TAG = getClass().getSimpleName();

    /**
     * Must be an Activity: getView casts it to inflate rows, and the listener uses it for intents
     * and the database.
     */
    Context context;

    /**
     * The same list handed to the superclass, so positions here match what the ListView asks for.
     */
    List<Alarm> data = new ArrayList<Alarm>();

    public AlarmAdapter(Context context,  List<Alarm> data) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // Throws ClassCastException if the adapter was built with a non-Activity context.
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();

            holder = new ViewHolder();
            row = inflater.inflate(R.layout.item_alarm_list, parent, false);
            holder.textViewTitle = (TextView) row.findViewById(R.id.item_title);
            holder.textViewTime = (TextView) row.findViewById(R.id.item_time);
            holder.textViewRepeat = (TextView) row.findViewById(R.id.item_repeat);
            holder.switchButton = (Switch) row.findViewById(R.id.item_switch);
            // Keeping the holder as the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Alarm alarm = data.get(position);
        holder.textViewTitle.setText(alarm.Name);
        // Time is stored as "HH:mm:ss dd/MM/yyyy"; a repeating alarm shows only the first 8
        // characters, e.g. "07:30:00", since its date no longer applies.
        if(alarm.Repeat > 0){
            holder.textViewTime.setText(alarm.Time.substring(0,8));
        }else {
            holder.textViewTime.setText(alarm.Time);
        }
        // a recycled row may have been hidden for a non-repeating alarm
        holder.textViewRepeat.setVisibility(View.VISIBLE);
        // Repeat is a day count: 0 hides the label, and 1, 7 and 30 pick the daily, weekly and
        // monthly strings.
        switch (alarm.Repeat){
            case 0:
                holder.textViewRepeat.setVisibility(View.GONE);
                break;
            case 1:
                holder.textViewRepeat.setText(context.getString(R.string.repeat_day));
                break;
            case 7:
                holder.textViewRepeat.setText(context.getString(R.string.repeat_week));
                break;
            case 30:
                holder.textViewRepeat.setText(context.getString(R.string.repeat_month));
                break;
        }
        // detach the previous row's listener so setChecked does not toggle another alarm
        holder.switchButton.setOnCheckedChangeListener(null);
        // The checked state is set while no listener is attached, so binding a row never schedules
        // or cancels anything.
        holder.switchButton.setChecked(alarm.Status == 1);
        holder.switchButton.setOnCheckedChangeListener(new SwitchListener(alarm));
        return row;

    }

    /**
     * Captures one Alarm so a later toggle acts on the row's alarm even after the row is rebound.
     */
    class SwitchListener implements Switch.OnCheckedChangeListener {

        Alarm alarm;
        public SwitchListener(Alarm alarm){
            this.alarm = alarm;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("strMessage", alarm.Name);
            intent.putExtra("type","2");
            intent.putExtra("sId", ""+alarm.ID);
            intent.putExtra("cType", "" + alarm.Type);
            intent.putExtra("group", alarm.IsGroup);
            // Request code alarm.ID plus an intent to the same receiver gives on and off the same
            // PendingIntent identity, so cancel below removes what set registered;
            // FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent wakeIntent = PendingIntent.getBroadcast(context, alarm.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(isChecked) {
                // Must match the stored Time format, or parse throws and the catch below silently
                // skips scheduling.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.US);
                try {
                    Date alarmDate = sdf.parse(alarm.Time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(alarmDate);

                    // For repeating alarms only the hour and minute of the stored time are used.
                    // The first trigger is today at that time, or tomorrow if it has already
                    // passed. For example, at 14:20 an alarm set for 14:20 or for 09:00 moves to
                    // tomorrow, while one for 18:00 fires today.
                    if(alarm.Repeat>0) {
                        Calendar now = Calendar.getInstance();
                        boolean pass = calendar.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY);
                        boolean now_hours = calendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY);
                        boolean now_minutes = calendar.get(Calendar.MINUTE) <= now.get(Calendar.MINUTE);
                        if (pass || now_hours && now_minutes) {
                            Log.e(TAG, "next day");
                            // The lenient Calendar rolls a month-end day over into the next month.
                            now.set(Calendar.DATE, now.get(Calendar.DATE) + 1);
                        }
                        // Seconds and milliseconds stay those of the current moment, since only
                        // hour and minute are replaced.
                        now.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                        now.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                        // The interval is Repeat whole days, e.g. 7 gives a weekly alarm; inexact
                        // repeating lets the system shift delivery.
                        MainActivity.alarmMgr.setInexactRepeating(
                                AlarmManager.RTC_WAKEUP,
                                now.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY * alarm.Repeat, wakeIntent);
                    }else {
                        MainActivity.alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), wakeIntent);
                    }
                    // Status is stored only after scheduling succeeded; if parsing throws, neither
                    // the database nor Status changes.
                    DBHelper.getInstance(context).updateAlarm(alarm.ID, 1);
                    alarm.Status = 1;
                }catch (Exception ignored){}
            }else {
                MainActivity.alarmMgr.cancel(wakeIntent);
                DBHelper.getInstance(context).updateAlarm(alarm.ID, 0);
                alarm.Status = 0;
            }
        }
    }
    class ViewHolder {
        TextView textViewTitle;
        TextView textViewTime;
        TextView textViewRepeat;
        Switch switchButton;
    }


}
