/*
 * Shows two circular storage meters: a larger one, and a smaller one placed to its right and
 * bottom-aligned with it. A StorageStats model is created with the view, and the constructor
 * subscribes a listener to its event source. When the model reports event 2, the listener reads
 * total and free sizes, turns them into used percentages and pushes them, together with a
 * free-size tip, into the meters. onMeasure recomputes both meters' sizes and positions from the
 * measured width and height on every pass.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.page.storage.StorageStats;
import com.ucweb.master.utils.MemoryRedStat;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/**
 * 主页面的仪表盘view
 */
public class MainMeterView extends RelativeLayout {

    /**
     * 外置存储的面板
     */
    InfoMeterView externalMeter;
    /**
     * 内置存储的面板
     */
    InfoMeterView internalMeter;
    private Context context;
    Marker listener;

    final StorageStats model = InstanceCache.registerWeak(new StorageStats());

    private EventListener memoryListener = new EventListener() {
        @Override
        public void onEvent(Object sender, int event, Object param) {
            switch (event){
                // 存储信息刷新完成
                case 2:
                    long external_total = model.getExternalTotal();
                    long external_free = model.getExternalFree();
                    long internal_total = model.getInternalTotal();
                    long internal_free = model.getInternalFree();
                    int percent1 = 0;
                    int percent2 = 0;
                    // Used percent is 100 * (total - free) / total in long arithmetic, truncated,
                    // so a total of 64000 with 16000 free gives 75. A total of 0 or less skips the
                    // division and leaves the percent at 0.
                    if(internal_total > 0)
                        percent1 = (int)((100 * (internal_total - internal_free)) / internal_total);
                    if(external_total > 0)
                        percent2 = (int)((100 * (external_total - external_free)) / external_total);

                    String msg = "refresh complete: " + percent1;

                    // The free-size tip and percent1 go to the larger meter, and percent2 goes to
                    // the smaller one.
                    externalMeter.setTipText(getContext().getString(R.string.available_memory_title, SizeFormatter.formatSize(internal_free, true)));
                    externalMeter.setProgress(percent1);
                    internalMeter.setProgress(percent2);
                    // Called once per refresh event, after both meters have been updated.
                    MemoryRedStat.reportMemoryRedStat();
                    break;
            }
        }
    };

    public MainMeterView(Context context){
        super(context);
        this.context = context;
        externalMeter = new InfoMeterView(this.context);
        externalMeter.setPadding(0, DensityUtil.dpToPx(10.0F),0, 0);
        // Id 1 is what the RIGHT_OF and ALIGN_BOTTOM rules in onMeasure refer to, so changing it
        // means changing those rules too.
        externalMeter.setId(1);
        externalMeter.setProgress(0);
        internalMeter = new InfoMeterView(this.context);
        internalMeter.setId(2);
        internalMeter.setProgress(0);
        internalMeter.setWarningThreashold(75);


        addView(externalMeter);
        addView(internalMeter);

        Resources res = getResources();
        externalMeter.setBackgroundRadiusWidth(DensityUtil.dpToPx(3.0F));
        externalMeter.setProgressRadiusWidth(DensityUtil.dpToPx(6.0F));
        internalMeter.setBackgroundRadiusWidth(DensityUtil.dpToPx(1.0F));
        internalMeter.setProgressRadiusWidth(DensityUtil.dpToPx(3.0F));

        externalMeter.setBackgroundRadiusColor(res.getColor(R.color.main_page_meter_bg));
        externalMeter.setProgressColor(res.getColor(R.color.main_page_meter_fg));

        internalMeter.setBackgroundRadiusColor(res.getColor(R.color.main_page_meter_bg));
        internalMeter.setProgressColor(res.getColor(R.color.main_page_meter_fg));

        externalMeter.setInfoText(getResources().getString(R.string.external_memory_title));
        internalMeter.setInfoText(getResources().getString(R.string.internal_memory_title));

        externalMeter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){

                }
            }
        });

        internalMeter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                }
            }
        });
        // Subscribing only after both meters are created and styled means the listener never runs
        // against a null meter.
        model.getEventSource().addListener(memoryListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int topPadding = getPaddingTop();
        width -= topPadding;
        // With zero padding, width 1000 and height 400: the larger meter is min(300, 450) = 300,
        // the smaller is min(160, 250) = 160, and the gap is 100. The left margin is then (1000 -
        // 300 - 100 - 160) / 2 = 220, which centers the pair.
        int width1 = (int)Math.min(height * 0.75f, width * 0.45f);
        int width2 = (int)Math.min(height * 0.4f, width * 0.25f);
        int space = (int)(width * 0.1f);
        int leftMargin = (width - width1 - space - width2) / 2;
        // The casts rely on RelativeLayout.addView having given each meter RelativeLayout params.
        // They are edited before super.onMeasure so this same pass already uses the new values.
        RelativeLayout.LayoutParams lp1 = (LayoutParams) externalMeter.getLayoutParams();
        lp1.width = width1;
        lp1.height = height;
        lp1.leftMargin = leftMargin;
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp2 = (LayoutParams) internalMeter.getLayoutParams();
        lp2.width = width2;
        lp2.height = height;
        lp2.leftMargin = space;
        // Aligning the smaller meter to the right of, and to the bottom of, view id 1 keeps both
        // bottoms level even though their widths differ.
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        lp2.addRule(RelativeLayout.RIGHT_OF, 1);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the listener that the meters' click handlers check for null.
     */
    public void setListener(Marker listener) {
        this.listener = listener;
    }
}
