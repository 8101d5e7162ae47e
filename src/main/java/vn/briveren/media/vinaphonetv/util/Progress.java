/*
 * Provides a title-less loading dialog with a transparent background and the loading_dialog
 * layout. The show helpers create and display it. Both show and dismiss swallow any exception, so
 * calls made when the dialog cannot be shown or is already gone fail silently.
 */
package vn.briveren.media.vinaphonetv.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import vn.briveren.media.vinaphonetv.R;

public class Progress extends Dialog {
    public Progress(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.loading_dialog);
    }

    public static Progress show(Context context, boolean cancelable) {
        Progress dialog = new Progress(context);
        try {
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception ex) {
        }
        return dialog;
    }

    public static Progress show(Context context) {
        Progress dialog = new Progress(context);
        try {
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        try {
            // Checking isShowing first makes repeated dismiss calls do nothing.
            if (this.isShowing()) {
                super.dismiss();
            }
        } catch (Exception ex) {
        }
    }
}
