/*
 * Builds a long-duration toast whose view is the inflated uc_toast layout showing the given text;
 * it is created on the application context rather than on an activity.
 */
package com.ucweb.master.boostbox;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.AppContext;

import mobi.uclean.R;

/**
 * The app's toast for styled text (Html.fromHtml), shown from the app context, so the daemon
 * process can show it too. Laid out like UcToast, at the bottom.
 */
public final class BoostBoxToast extends Toast {

    private BoostBoxToast() {
        super(AppContext.getAppContext());
    }

    public static BoostBoxToast makeText(CharSequence text) {
        BoostBoxToast toast = new BoostBoxToast();
        View view = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.uc_toast, null);
        ((TextView) view.findViewById(R.id.tv_toast)).setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // Only the gravity changes; the toast's own default offsets are passed back unchanged.
        toast.setGravity(0x51, toast.getXOffset(), toast.getYOffset());
        return toast;
    }
}
