/*
 * Draws a circular progress meter with a percentage number and a % sign centered over it, plus an
 * optional tip line near the top. The style setters pass straight through to the
 * CircleProgressView. setProgress updates both the ring and the number, either at once or through
 * a ValueAnimator. onMeasure scales all text sizes and the tip position to the smaller side of the
 * view on every measure pass.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;

import mobi.uclean.R;

/**
 * 表盘view
 */
public class MeterView extends FrameLayout {

    CircleProgressView circleView;
    private TextView tipView;
    TextView valueText;
    private TextView unitText;
    private LinearLayout valueLayout;
    /**
     * The last percent passed to setProgress, starting at 0. It is used to skip calls that repeat
     * the current value.
     */
    private int progress;
    private ValueAnimator animator;
    private Context context;

    public MeterView(Context context) {
        super(context);
        this.context = context;

        circleView = new CircleProgressView(this.context);
        tipView = new TextView(this.context);
        valueText = new TextView(this.context);
        // Stays visible until setProgress receives a nonzero value, because 0 matches the initial
        // progress and is skipped.
        valueText.setText("00");
        // INVISIBLE keeps the tip's space in the layout while hiding it until setTipText is
        // called.
        tipView.setVisibility(INVISIBLE);
        unitText = new TextView(this.context);
        addView(circleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout tipLayout = new FrameLayout(this.context);
        // tipLayout is a FrameLayout, so addView converts these LinearLayout params into
        // FrameLayout params. The cast on the tip's params in onMeasure relies on that conversion.
        tipLayout.addView(tipView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(tipLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        valueLayout = new LinearLayout(this.context);
        valueLayout.setOrientation(LinearLayout.HORIZONTAL);
        valueLayout.addView(valueText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueLayout.addView(unitText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(valueLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Resources resources = getResources();
        tipView.setTextColor(resources.getColor(R.color.page_secondary_text));
        valueText.setTextColor(resources.getColor(R.color.white));
        unitText.setTextColor(resources.getColor(R.color.white));
        unitText.setText("%");
    }

    /**
     * 设置提醒性文字
     */
    public void setTipText(CharSequence text){
        tipView.setVisibility(VISIBLE);
        tipView.setText(text);
    }

    /**
     * 设置背景圆圈的宽度
     */
    public void setBackgroundRadiusWidth(int width) {
        circleView.setBackgroundRadiusWidth(width);
    }

    /**
     * 设置背景圆圈的颜色
     */
    public void setBackgroundRadiusColor(int color) {
        circleView.setBackgroundRadiusColor(color);
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressColor(int color) {
        circleView.setProgressColor(color);
    }

    /**
     * 设置进度条宽度
     */
    public void setProgressRadiusWidth(int width) {
        circleView.setProgressRadiusWidth(width);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * 设置圆形进度
     *
     * @param percent
     */
    public void setProgress(int percent, boolean needAnim) {
        int duration = 1200;
        // An unchanged percent returns without touching the text, the ring or a running animation.
        if (percent != progress) {
            progress = percent;
            if(needAnim) {
                // The ring works in hundredths of a percent, 0 to 10000 for 0 to 100. The
                // animation runs from 0 to percent * 100, and its end frame is 30 per percent
                // point capped at 1200. For example, 20 gives 2000 over 600, and 45 gives 4500
                // over 1200.
                animator = ValueAnimator.ofInt().setStartValue(0).setEndValue(percent * 100)
                        .setEndFrame(percent * 30 <= duration ? percent * 30 : duration)
                        .setInterpolatorTwo(Easings.easeOutWobble(1.02f))
                        .setListenerTwo(new TransitionListener() {
                            @Override
                            public void onUpdate(Transition t) {
                                int value = ((ValueAnimator) t).getIntValue();
                                // Integer division turns the hundredths back into a whole percent
                                // for the displayed number.
                                String valueStr = String.valueOf(value / 100);
                                valueText.setText(valueStr);
                                circleView.setProgress(value);
                            }
                        });
                animator.setDurationZero();
            }else{
                valueText.setText(String.valueOf(percent));
                // percent * 10000 / 100 equals percent * 100, the same scale the animated branch
                // uses.
                circleView.setProgress(percent * 10000/ 100);
            }
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Sizing from the smaller side keeps the text in proportion to the circle. For example,
        // 400 x 300 gives 300, which makes the tip 24px, the number 105px, the % sign 45px and the
        // tip's top margin 60px.
        int meterSize = Math.min(width, height);

        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(meterSize * 0.08f));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(meterSize * 0.35f));
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(meterSize * 0.15));
        // Gravity and margin are set before super.onMeasure so this pass already lays the children
        // out with them.
        FrameLayout.LayoutParams params = (LayoutParams) valueLayout.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params = (LayoutParams) tipView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = meterSize / 5;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
