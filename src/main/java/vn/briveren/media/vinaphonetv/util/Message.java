/*
 * Builds and at once shows AlertDialogs for plain notices and agree/ignore confirmations,
 * returning the Dialog so callers can close it. Button labels come from the ok, agree and ignore
 * string resources. The timed overload starts a java.util.Timer that dismisses the dialog after
 * the delay, and the three-argument confirm overload passes no negative listener.
 */
package vn.briveren.media.vinaphonetv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;

import vn.briveren.media.vinaphonetv.R;

public class Message {
    public static Dialog showMessage(Context context, String str) {
        // Shows nothing and returns null for null or empty text or a null context, so callers must
        // allow a null result.
        if (str == null || str.length() == 0 || context == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(str);
        alertDialogBuilder.setPositiveButton(context
                        .getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    // The empty listener still closes the dialog, since AlertDialog buttons
                    // dismiss it after their listener runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog = alertDialogBuilder.create();
        dialog.show();
        return dialog;
    }

    public static Dialog showMessage(Context context, int id) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // setMessage(int) takes a string resource id, not literal text.
        alertDialogBuilder.setMessage(id);
        alertDialogBuilder.setPositiveButton(context
                        .getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog = alertDialogBuilder.create();
        dialog.show();
        return dialog;
    }

    public static Dialog showMessage(Context context, String str, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setMessage(str);
        // Not cancelable, so the back key and outside taps do not close it; only the OK button
        // does.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), listener);
        Dialog dialog = alertDialogBuilder.create();
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirmMessage(Context context, String str, DialogInterface.OnClickListener positive,
                                            DialogInterface.OnClickListener negative) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(str);
        alertDialogBuilder.setPositiveButton(context
                        .getString(R.string.agree),
                positive);
        // With a null negative listener the ignore button is still shown and simply closes the
        // dialog.
        alertDialogBuilder.setNegativeButton(context
                        .getString(R.string.ignore),
                negative);
        Dialog dialog = alertDialogBuilder.create();
        dialog.show();
        return dialog;
    }

    // Shows the confirm dialog and dismisses it automatically after the given delay in milliseconds
    public static void showConfirmMessage(final Context context, String str, DialogInterface.OnClickListener positive, int time) {
        final Dialog dialog = showConfirmMessage(context, str, positive, null);
        final Timer t = new Timer();
        // The task fires once; cancelling the Timer inside it ends the Timer's background thread.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                t.cancel();
            }
        }, time);
    }

    public static void showConfirmMessage(final Context context, String str, DialogInterface.OnClickListener positive) {
        // A null literal cannot be an int, so this calls the Dialog-returning overload with no
        // negative listener; the dialog is not handed back.
        showConfirmMessage(context, str, positive, null);
    }
}
