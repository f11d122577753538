/*
 * Shows two text records next to each other in a centred horizontal row: the bytes freed today,
 * read from the "default" preferences under "day_clear_size", and the total bytes cleared, taken
 * from MemoryUtils. Each value is formatted by SizeFormatter and placed into its own string
 * resource. The constructor only builds and styles the two views and leaves them empty. Calling
 * refresh fills them in, and calling it again updates them.
 */
package com.ucweb.master.main.page;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.SizeFormatter;

import mobi.uclean.R;

public class CleanupRecordsView extends LinearLayout {

    private TextView mDayClearView;

    private TextView mHistoryClearView;

    public CleanupRecordsView(Context context) {
        super(context);

        setGravity(Gravity.CENTER);

        // getDimension already returns scaled pixels, so both texts use COMPLEX_UNIT_PX to avoid
        // being scaled twice. The int cast drops the fraction, so 13.7 px becomes 13.
        int textSize = (int) getResources().getDimension(R.dimen.main_page_clear_record_text_size);
        mDayClearView = new TextView(context);
        mDayClearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mHistoryClearView = new TextView(context);
        mHistoryClearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the second view gets this left margin, so it sets the gap between the two records.
        params.leftMargin = (int) getResources().getDimension(R.dimen.main_page_clear_record_spacing);

        mHistoryClearView.setLayoutParams(params);


        addView(mDayClearView);
        addView(mHistoryClearView);


        Resources res = getResources();
        int color = res.getColor(R.color.white);
        mDayClearView.setTextColor(color);
        mHistoryClearView.setTextColor(color);

        // page background with a slightly reduced alpha
        setBackgroundColor(res.getColor(R.color.page_background) & 0xe8ffffff);
    }

    public final void refresh() {
        Context context = getContext();
        long freeSize = PrefsUtils.getLong("default", "day_clear_size");
        // A negative stored value is clamped to 0 before formatting, so -1 is shown as a zero
        // size.
        mDayClearView.setText(context.getString(R.string.day_clear, SizeFormatter.formatSize(freeSize >= 0 ? freeSize : 0, true)));

        mHistoryClearView.setText(
                context.getString(R.string.history_clear, SizeFormatter.formatSize(MemoryUtils.getClearedSize(), true)));
    }
}
