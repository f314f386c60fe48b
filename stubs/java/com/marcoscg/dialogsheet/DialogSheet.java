package com.marcoscg.dialogsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for DialogSheet (com.marcoscg.dialogsheet), which is not served here: a plain
 * android.app.Dialog without a title, sitting at the bottom of the screen at full width, whose
 * content is the layout given to setView. getInflatedView returns that inflated layout, so the
 * caller can find and wire its views before or after show.
 */
public class DialogSheet {
    private final Context context;
    private final Dialog dialog;
    private View inflatedView;

    public DialogSheet(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DialogSheet setView(int layoutRes) {
        inflatedView = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(inflatedView);
        return this;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
