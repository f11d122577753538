package com.ucweb.master.publish.gp;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/**
 * The rate dialog that RateDialogHelper fills: a title, a message, and the rate, opinion, later and
 * share buttons (share is hidden until a caller shows it).
 */
public class RateDialog {
    private final Dialog dialog;
    private final LinearLayout root;
    private final TextView title;
    private final TextView content;
    private final TextView rateButton;
    private final TextView opinionButton;
    private final TextView cancelButton;
    private final TextView shareButton;

    public RateDialog(Context context) {
        dialog = new Dialog(context, R.style.custom_dialog);
        Resources res = context.getResources();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(res.getColor(R.color.white));
        int padding = DensityUtil.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);
        title = addText(context, res.getColor(R.color.primary_textcolor));
        content = addText(context, res.getColor(R.color.primary_textcolor));
        rateButton = addButton(context, View.NO_ID);
        opinionButton = addButton(context, View.NO_ID);
        cancelButton = addButton(context, R.id.rate_dialog_cancel);
        shareButton = addButton(context, R.id.rate_dialog_share);
        shareButton.setVisibility(View.GONE);
        dialog.setContentView(root);
    }

    private TextView addText(Context context, int color) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        root.addView(view, new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    private TextView addButton(Context context, int id) {
        TextView view = addText(context, context.getResources().getColor(R.color.white));
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(context.getResources().getColor(R.color.button_normal));
        int padding = DensityUtil.dpToPx(10);
        view.setPadding(padding, padding, padding, padding);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = padding;
        return view;
    }

    public final void setTitle(String text) {
        title.setText(text);
    }

    public final void setContent(String text) {
        content.setText(text);
    }

    public final void setRateText(String text) {
        rateButton.setText(text);
    }

    public final void setOpinionText(String text) {
        opinionButton.setText(text);
    }

    public final void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public final void setShareText(String text) {
        shareButton.setText(text);
    }

    public final void setRateListener(View.OnClickListener listener) {
        rateButton.setOnClickListener(listener);
    }

    public final void setOpinionListener(View.OnClickListener listener) {
        opinionButton.setOnClickListener(listener);
    }

    public final void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public final void setShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public final void setButtonVisibility(int viewId, int visibility) {
        root.findViewById(viewId).setVisibility(visibility);
    }

    public final void show() {
        dialog.show();
    }

    public final void dismiss() {
        dialog.dismiss();
    }
}
