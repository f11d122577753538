/*
 * Shows the result page after a clean. It inflates a fixed layout into itself, hides the right
 * button, adds a Facebook share button to the top container and styles a bottom guide button whose
 * text and click action callers supply. setClearSize fills in the cleaned amount, split into a
 * number and a unit, plus a line with the all-time total from MemoryUtils.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.master.share.ShareHelper;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.utils.AppLinks;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class CleanResultView extends FrameLayout {

    // Fields ------------------------------------------------------------------+

    private ProImageView rightButton;
    private TextView clearSizeView;
    private TextView clearUnitView;
    private TextView clearHistoryView;
    private TextView guideButton;

    // Constructor ------------------------------------------------------------------+

    public CleanResultView(Context context) {
        super(context);

        Context ctx = getContext();
        // Inflating with attachToRoot true adds the page to this frame and returns this frame, so
        // the lookups below search the new children.
        View layout = LayoutInflater.from(ctx).inflate(R.layout.clean_result_page, this, true);

        rightButton = (ProImageView) layout.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);

        clearSizeView = (TextView) layout.findViewById(R.id.clear_size);
        clearUnitView = (TextView) layout.findViewById(R.id.clear_unit);
        clearHistoryView = (TextView) layout.findViewById(R.id.clear_history_result);
        guideButton = (TextView) layout.findViewById(R.id.guide_button);

        // On click, the share text is built from a resource string with ShareHelper.shareUrl
        // filled in. It is then passed with the title and this view to ShareHelper.share.
        OnClickListener shareListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources r = AppContext.getResources();
                String shareText = r.getString(R.string.clean_end_share_content, ShareHelper.shareUrl);
                String subject = r.getString(R.string.clean_end_share_title);
                ShareHelper.share(CleanResultView.this.getContext(), subject, shareText,
                        CleanResultView.this);
            }
        };

        // 清理完成页 右上角添加分享按钮
        AppLinks.createFacebookShareButton((ViewGroup) layout.findViewById(R.id.clean_result_top_container),
                getContext().getResources().getString(R.string.share), shareListener);

        // The pressable drawable switches between the normal and pressed button colors, and it is
        // set so that the button keeps its current padding.
        ViewHelper.setBackgroundKeepPadding(guideButton, ViewHelper.createPressableDrawable(
                R.color.button_normal, R.color.button_pressed));

        setBackgroundColor(getResources().getColor(R.color.white));
    }

    // Public Methods ------------------------------------------------------------------+

    public void setBottomButtonText(String text) {
        guideButton.setText(text);
    }

    public void setBottomButtonClickListener(View.OnClickListener listener) {
        guideButton.setOnClickListener(listener);
    }

    /**
     * The number and its unit come from the same value. The all-time cleaned total is read again
     * on every call.
     */
    public void setClearSize(long clearSize) {
        clearSizeView.setText(SizeFormatter.formatSize(clearSize, false));
        clearUnitView.setText(SizeFormatter.getSizeUnit(clearSize));
        // The history line fills a format string with the all-time total formatted with true,
        // unlike the false used for the number above.
        clearHistoryView.setText(getContext().getString(R.string.clean_memory_total_size_string,
                SizeFormatter.formatSize(MemoryUtils.getClearedSize(), true)));
    }
}
