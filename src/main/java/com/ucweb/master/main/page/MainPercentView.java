/*
 * Shows two progress views with percent labels, the big one for internal storage use and the small
 * one for external storage use, along with the free internal size. refresh asks a StorageStats
 * model to reload. The view listens on that model's observer, and on event 2 it computes the used
 * percentages and updates the texts, both progress views and a warning icon. Taps on the big view
 * or the storage text call the PageCallback's show, and taps on the small view or the RAM text
 * call its hide. onMeasure scales the progress views, text sizes, margin and padding to the
 * measured size, recomputing only when that size changes.
 */
package com.ucweb.master.main.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.page.storage.StorageStats;
import com.ucweb.master.ui.view.CustomProgressView;
import com.ucweb.master.utils.MemoryRedStat;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class MainPercentView extends LinearLayout {

    /**
     * Each view creates its own model and registers it with InstanceCache; the constructor
     * subscribes memoryListener to the model's observer.
     */
    final StorageStats memoryModel = InstanceCache.registerWeak(new StorageStats());

    PageCallback percentListener;

    CustomProgressView bigProgressView, smallProgressView;

    Drawable warningIcon;

    TextView bigAvailableMemoryView, ramTextView;

    private View ramPercentContainer;

    private TextView bigPercentView, smallPercentView, storageTextView;

    /**
     * Starting at -1 guarantees that the first onMeasure recomputes the sizes, because measured
     * sizes are never negative.
     */
    private int lastWidth = -1, lastHeight = -1;

    private EventListener memoryListener = new EventListener() {

        @Override
        public final void onEvent(Object sender, int eventId, Object data) {
            switch (eventId) {
                case 2: {
                    long externalTotal = MainPercentView.this.memoryModel.getExternalTotal();
                    long externalAvailable = MainPercentView.this.memoryModel.getExternalFree();
                    long internalAvailable = MainPercentView.this.memoryModel.getInternalFree();
                    long internalTotal = MainPercentView.this.memoryModel.getInternalTotal();
                    // Used percent is (total - free) * 100 / total, done in long integer math.
                    // Multiplying before dividing keeps precision: a total of 32,000 and free of
                    // 8,000 give 2,400,000 / 32,000 = 75. A total of 0 yields 0 instead of
                    // dividing by zero.
                    int bigPercent = internalTotal > 0 ? (int) (((internalTotal - internalAvailable)*100)/internalTotal):0;
                    int smallPercent = externalTotal > 0 ? (int) (((externalTotal - externalAvailable) * 100) / externalTotal) : 0;

                    bigAvailableMemoryView.setText(getContext().getString(R.string.available_memory_title,SizeFormatter.formatSize(internalAvailable, true)));
                    bigProgressView.setProgress(bigPercent);
                    smallProgressView.setProgress(smallPercent);

                    MemoryRedStat.reportMemoryRedStat();

                    // The icon appears only above 75; at exactly 75 it is removed.
                    // setCompoundDrawables uses the 14 dp bounds set in the constructor, and the
                    // else branch clears all four drawables.
                    if (smallPercent > 75) {
                        ramTextView.setCompoundDrawables(warningIcon, null, null, null);
                        ramTextView.setCompoundDrawablePadding(DensityUtil.dpToPx(3f));
                    } else {
                        ramTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }
    };

    public MainPercentView(Context context) {
        super(context);

        warningIcon = context.getResources().getDrawable(R.drawable.warning);
        // The bounds must be set here because setCompoundDrawables draws the icon with whatever
        // bounds it already has.
        warningIcon.setBounds(0, 0, DensityUtil.dpToPx(14f), DensityUtil.dpToPx(14f));

        // Inflation attaches the layout to this view, so every id looked up below has to exist in
        // that layout.
        LayoutInflater.from(context).inflate(R.layout.main_percent_view, this, true);

        bigPercentView = (TextView) findViewById(R.id.big_percent_textview);
        smallPercentView = (TextView) findViewById(R.id.small_percent_textview);
        bigAvailableMemoryView = (TextView) findViewById(R.id.big_available_memory_textview);
        ramTextView = (TextView) findViewById(R.id.ram_text);
        storageTextView = (TextView)findViewById(R.id.storage_text);
        bigProgressView = (CustomProgressView) findViewById(R.id.big);
        smallProgressView = (CustomProgressView) findViewById(R.id.small);
        ramPercentContainer = findViewById(R.id.ram_percent_container);

        // Each progress view is given its own percent label to drive.
        bigProgressView.setPercentView(bigPercentView);
        smallProgressView.setPercentView(smallPercentView);


        int bgStrokeWidth = (int) getResources().getDimension(R.dimen.percent_ininer_stroke_width);

        bigProgressView.setBgStrokeWidth(bgStrokeWidth);
        bigProgressView.setPrecentStrokeWidth((int) getResources().getDimension(R.dimen.percent_stroge_stroke_width));

        smallProgressView.setBgStrokeWidth(bgStrokeWidth);
        smallProgressView.setPrecentStrokeWidth((int) getResources().getDimension(R.dimen.percent_memeroy_stroke_width));


        // Every click handler checks percentListener for null, so taps before
        // setPrecentViewListenser is called do nothing.
        bigProgressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (percentListener != null) {
                    percentListener.show();
                }
            }
        });
        smallProgressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (percentListener != null) {
                    percentListener.hide();
                }
            }
        });
        ramTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(percentListener != null){
                    percentListener.hide();
                }
            }
        });
        storageTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(percentListener != null){
                    percentListener.show();
                }
            }
        });

        memoryModel.getObserver().addListener(memoryListener);
    }

    /**
     * This only asks the model to reload. The views change when the observer delivers event 2 to
     * memoryListener.
     */
    public final void refresh() {
        memoryModel.refresh();
    }

    public void setPrecentViewListenser(PageCallback l) {
        percentListener = l;
    }

    // rescales the progress rings and texts only when the measured size changes
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Worked example: for width 1080 and height 800, the big size is min(600, 486) = 486 and
        // the small size is min(320, 270) = 270. Since 800 is not greater than 1296, the left
        // margin is 108 and the bottom padding is 40. The text sizes come out as 170, 38 and 81
        // px.
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (lastWidth != viewWidth || lastHeight != viewHeight) {
            int bigProgressSize = (int) Math.min(viewHeight * 0.75f, viewWidth * 0.45f);
            int smallProgressSize = (int) Math.min(viewHeight * 0.4f, viewWidth * 0.25f);
            // A tall view, one more than 1.2 times as high as it is wide, gets twice the
            // proportion of left margin and bottom padding.
            int ramLeftMargin = (int) (viewHeight > viewWidth*1.2 ? viewWidth * 0.2f : viewWidth * 0.1f );
            int bottomPadding = (int) (viewHeight > viewWidth*1.2 ? viewHeight * 0.1f : viewHeight*0.05f);

            // The children's layout params are changed in place before super.onMeasure, so the
            // measurement pass that follows already uses the new sizes.
            bigProgressView.getLayoutParams().width = bigProgressSize;
            bigProgressView.getLayoutParams().height = bigProgressSize;
            bigPercentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (bigProgressSize * 0.35f));
            bigAvailableMemoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (bigProgressSize * 0.08f));
            smallProgressView.getLayoutParams().width = smallProgressSize;
            smallProgressView.getLayoutParams().height = smallProgressSize;
            smallPercentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (smallProgressSize * 0.3f));
            LayoutParams ramPercentContainerParams = (LinearLayout.LayoutParams) ramPercentContainer
                    .getLayoutParams();
            ramPercentContainerParams.leftMargin = ramLeftMargin;

            setPadding(0, 0, 0, bottomPadding);

            // Storing the size skips all this work until the measured width or height changes.
            lastWidth = viewWidth;
            lastHeight = viewHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
