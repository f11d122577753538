/*
 * Stacks a square MeterView above a centered white TextView in a vertical layout, and passes meter
 * styling and progress calls on to the meter. setProgress also compares the value with a warning
 * threshold and shows or clears a 14dp warning icon to the left of the info text. onMeasure sizes
 * the meter as a square from the smaller incoming dimension and measures the text with no size
 * limit. It then replaces the measured size so the height covers the meter, a 10dp gap and the
 * text.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class InfoMeterView extends LinearLayout {

    private Context mContext;
    /**
     * Progress at or above this value shows the warning icon.
     */
    private int mWarningThreshold = 100;

    private MeterView mMeterView;
    private TextView mInfoView;
    private Drawable mWarnIcon;

    public InfoMeterView(Context context) {
        super(context);

        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        mMeterView = new MeterView(mContext);
        mInfoView = new TextView(mContext);

        addView(mMeterView);
        addView(mInfoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mWarnIcon = mContext.getResources().getDrawable(R.drawable.warning);
        final int iconWidth = DensityUtil.dipToPx(14.0F);
        final int iconHeight = DensityUtil.dipToPx(14.0F);
        // setCompoundDrawables draws the icon at its existing bounds, so the bounds must be set
        // here before applyWarningIcon uses the icon.
        mWarnIcon.setBounds(0, 0, iconWidth, iconHeight);

        mInfoView.setTextColor(getResources().getColor(R.color.white));
        float textSize = getResources().getDimension(R.dimen.title_text_size_big);
        mInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mInfoView.setGravity(Gravity.CENTER);
    }

    /**
     * not less than 0
     */
    public void setWarningThreashold(int threshold) {
        // A negative value is ignored and the previous threshold is kept.
        if (threshold >= 0) {
            mWarningThreshold = threshold;
        }
    }

    public void setTipText(CharSequence title) {
        mMeterView.setTipText(title);
    }

    public void setBackgroundRadiusWidth(int width) {
        mMeterView.setBackgroundRadiusWidth(width);
    }

    public void setBackgroundRadiusColor(int radiusColor) {
        mMeterView.setBackgroundRadiusColor(radiusColor);
    }

    public void setProgressColor(int progressColor) {
        mMeterView.setProgressColor(progressColor);
    }

    public void setProgressRadiusWidth(int w1) {
        mMeterView.setProgressRadiusWidth(w1);
    }

    public void setProgress(int progress) {
        mMeterView.setProgress(progress, true);

        // The icon state is recomputed on every call. With threshold 100, progress 99 clears the
        // icon and 100 shows it.
        if (progress >= mWarningThreshold) {
            applyWarningIcon(true);
        } else {
            applyWarningIcon(false);
        }
    }

    private void applyWarningIcon(boolean apply) {
        if (apply) {
            mInfoView.setCompoundDrawables(mWarnIcon, null, null, null);
            final int padding = DensityUtil.dipToPx(3.0F);
            mInfoView.setCompoundDrawablePadding(padding);
        } else {
            // Passing zero resource ids removes every compound drawable, including the warning
            // icon.
            mInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setInfoText(CharSequence text) {
        mInfoView.setText(text);
    }

    public void setInfoTextSize(int size) {
        mInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int kMeterViewInfoInterval = DensityUtil.dipToPx(10.0F);

        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A height of 0 falls back to the width. For example, 300x200 gives a 200px square and
        // 300x0 gives a 300px square.
        final int meterWidth = Math.min(viewWidth, viewHeight == 0 ? viewWidth : viewHeight);
        // set meter layout params
        LinearLayout.LayoutParams sectorLayoutParams = (LinearLayout.LayoutParams) mMeterView.getLayoutParams();
        // These layout params are changed before super.onMeasure runs, so LinearLayout measures
        // the meter with them.
        sectorLayoutParams.width = meterWidth;
        sectorLayoutParams.height = meterWidth;
        sectorLayoutParams.bottomMargin = kMeterViewInfoInterval;

        // set info layout params
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) mInfoView.getLayoutParams();
        infoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // measure the info, with the same width as the view itself
        final int infoWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.UNSPECIFIED);
        final int infoHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.UNSPECIFIED);
        mInfoView.measure(infoWidthMeasureSpec, infoHeightMeasureSpec);
        final int infoHeightMeasured = mInfoView.getMeasuredHeight();
        // do the real measure work
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // the real measured-size is depending on those views
        final int realWidth = getPaddingLeft() + viewWidth + getPaddingRight();
        // For example, width 300px, a 30px gap, text height 40px and no padding give a height of
        // 370px.
        final int realHeight = infoHeightMeasured + (viewWidth + kMeterViewInfoInterval)
            + getPaddingTop() + getPaddingBottom();

        // These values replace the dimensions that super.onMeasure just set.
        setMeasuredDimension(realWidth, realHeight);
    }

}
