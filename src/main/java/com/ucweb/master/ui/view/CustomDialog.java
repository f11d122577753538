/*
 * Wraps a platform Dialog around one inflated layout and offers setters that fill parts of that
 * layout and make them visible. The constructor builds the dialog, inflates the content view, and
 * gives the scroll area, a corner view and both buttons their backgrounds. Each later call finds a
 * child of that same content view by id, so a section the caller never sets keeps the visibility
 * the layout gives it. Buttons, title, message, icon and extra views can be set in any order, and
 * show and dismiss act on the wrapped dialog.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

/**
 * Implements OnClickListener so that it can serve as the fallback click handler for both buttons.
 */
public final class CustomDialog
    implements android.view.View.OnClickListener
{

    /**
     * The wrapped platform dialog; every show, dismiss, cancel and key setting goes through it.
     */
    private Dialog dialog;
    /**
     * Root of the inflated layout. Every setter finds its target view under it, so it must stay
     * the view passed to setContentView.
     */
    private View contentView;

    public CustomDialog(Context context)
    {
        dialog = new Dialog(context, R.style.custom_dialog);
        // A touch outside the window does not close the dialog; the back key still can unless
        // disableCancel is called.
        dialog.setCanceledOnTouchOutside(false);
        @SuppressLint("InflateParams") LayoutInflater layoutinflater = LayoutInflater.from(context);
        // Inflated without a parent; setContentView below attaches it to the dialog window.
        contentView = layoutinflater.inflate(R.layout.custom_dialog_layout_2, null);
        Button button = (Button)contentView.findViewById(R.id.button1);
        Button button1 = (Button)contentView.findViewById(R.id.button2);
        View view = contentView.findViewById(R.id.scrollView);
        dialog.setContentView(contentView);
        Resources resources = context.getResources();
        // One pixel radius, read from a dimension resource, is shared by all three rounded
        // drawables below.
        int i = resources.getDimensionPixelSize(R.dimen.button_round_corner_small_size);
        view.setBackgroundColor(resources.getColor(R.color.white));
        com.ucweb.ui.drawable.shape.RectDrawable rectdrawable = ViewHelper.createPressableDrawable(R.color.white, R.color.white);
        float f = i;
        // The same radius goes into different slots of the corner array for the corner view and
        // for each button, so each shape rounds only its own corners and the other slots stay
        // square.
        rectdrawable.setCornerRadii(f, f, f, f, 0.0F, 0.0F, 0.0F, 0.0F);
        View view1 = contentView.findViewById(R.id.corner_view);
        view1.setBackgroundDrawable(rectdrawable);
        // The left button uses the quiet normal and pressed color pair; the right button below
        // uses the regular button pair.
        com.ucweb.ui.drawable.shape.RectDrawable rectdrawable1 = ViewHelper.createPressableDrawable(R.color.dialog_button_quiet_noral, R.color.dialog_button_quiet_pressed);
        rectdrawable1.setCornerRadii(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, f, f);
        button.setBackgroundDrawable(rectdrawable1);
        com.ucweb.ui.drawable.shape.RectDrawable rectdrawable2 = ViewHelper.createPressableDrawable(R.color.button_normal, R.color.button_pressed);
        rectdrawable2.setCornerRadii(0.0F, 0.0F, 0.0F, 0.0F, f, f, 0.0F, 0.0F);
        button1.setBackgroundDrawable(rectdrawable2);
    }

    public final void disableCancel()
    {
        // With cancel turned off, the back key no longer cancels the dialog, so a listener from
        // setOnCancelListener is not called for it.
        dialog.setCancelable(false);
    }

    public final void setOnCancelListener(android.content.DialogInterface.OnCancelListener oncancellistener)
    {
        dialog.setOnCancelListener(oncancellistener);
    }

    @SuppressWarnings("deprecation")
	public final void setIcon(Drawable drawable)
    {
        // The icon view is made visible on first use; a dialog that never sets an icon leaves it
        // as the layout defines it.
        ProImageView proimageview = (ProImageView)contentView.findViewById(R.id.dialog_icon_imageview);
        proimageview.setVisibility(View.VISIBLE);
        proimageview.setImage(drawable);
        
    }

    public final void setMessage(int i)
    {
        TextView textview = (TextView)contentView.findViewById(R.id.message);
        // i is a string resource id; the CharSequence overload below does the same for literal
        // text.
        textview.setText(i);
        textview.setVisibility(View.VISIBLE);
    }

    public final void setMessage(CharSequence charsequence)
    {
        TextView textview = (TextView)contentView.findViewById(R.id.message);
        textview.setText(charsequence);
        textview.setVisibility(View.VISIBLE);
    }

    public final void addTopView(View view)
    {
        LinearLayout linearlayout = (LinearLayout)contentView.findViewById(R.id.topview_content_layout);
        // Each call appends, so repeated calls stack views in call order inside the top container.
        linearlayout.addView(view);
        linearlayout.setVisibility(View.VISIBLE);
    }

    public final void addBottomView(View view)
    {
        LinearLayout linearlayout = (LinearLayout)contentView.findViewById(R.id.bottom_view_layout);
        linearlayout.addView(view);
        linearlayout.setVisibility(View.VISIBLE);
    }

    public final void setLeftButton(int i, android.view.View.OnClickListener onclicklistener)
    {
        // Setting either button makes the shared button panel visible.
        contentView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        Button button = (Button)contentView.findViewById(R.id.button1);
        // The text resolves through the button's own context here, while setRightButton resolves
        // it through the application context.
        button.setText(i);
        // A null listener falls back to this object's onClick.
        if(onclicklistener == null)
            button.setOnClickListener(this);
        else
            button.setOnClickListener(onclicklistener);
        button.setVisibility(View.VISIBLE);
    }

    public final void setRightButton(int i, android.view.View.OnClickListener onclicklistener)
    {
        // The label comes from the application context rather than the dialog's context.
        Context context = AppContext.getAppContext();
        CharSequence charsequence = context.getText(i);
        contentView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        Button button = (Button)contentView.findViewById(R.id.button2);
        button.setText(charsequence);
        if(onclicklistener == null)
            button.setOnClickListener(this);
        else
            button.setOnClickListener(onclicklistener);
        button.setVisibility(View.VISIBLE);
        
    }

    public final void setOnKeyListener(android.content.DialogInterface.OnKeyListener onkeylistener)
    {
        dialog.setOnKeyListener(onkeylistener);
    }

    public final void show()
    {
    	try{
        // A BadTokenException from the window manager is caught and dropped, so show returns
        // without a visible dialog instead of throwing, and the caller cannot tell the two cases
        // apart.
        dialog.show();
    	} catch (WindowManager.BadTokenException e) { }
    }

    public final void dismiss()
    {
        dialog.dismiss();
    }

    public final void onClick(View view)
    {
    	
    	
    }

    /**
     * Sets the title text from a string resource id, then makes the title visible through
     * showTitle.
     */
    public final void setTitle(int i)
    {
        ((TextView)contentView.findViewById(R.id.uclean_title)).setText(i);
        showTitle();
    }

    public final void showTitle()
    {
        // Makes the title visible without changing its text, so it shows the layout's default text
        // if setTitle was never called.
        contentView.findViewById(R.id.uclean_title).setVisibility(View.VISIBLE);
    }
}
