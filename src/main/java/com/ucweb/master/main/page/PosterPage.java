package com.ucweb.master.main.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.file.Language;

import mobi.uclean.R;

public class PosterPage extends FrameLayout
{
    private FrameLayout.LayoutParams bigLogoParams;
    private FrameLayout.LayoutParams titleParams;
    private LinearLayout bottomBar;
    private FrameLayout.LayoutParams bottomParams;
    private FrameLayout.LayoutParams copyrightParams;
    private ImageView bigLogo;
    private ImageView titleView;
    private ImageView appStoreIcon;
    private TextView releasedText;
    private ImageView copyrightView;

    public PosterPage(Context context)
    {
        super(context);
        bigLogo = new ImageView(context);
        // -2 is WRAP_CONTENT and 49 is Gravity.TOP | CENTER_HORIZONTAL (48 + 1); width, height and
        // margins are set later in onMeasure.
        bigLogoParams = new FrameLayout.LayoutParams(-2, -2, 49);
        
        titleView = new ImageView(context);
        titleParams = new FrameLayout.LayoutParams(-2, -2, 49);

        appStoreIcon = new ImageView(context);

        releasedText = new TextView(context);
        // 16 is Gravity.CENTER_VERTICAL.
        releasedText.setGravity(16);

        bottomBar = new LinearLayout(context);
        // 17 is Gravity.CENTER.
        bottomBar.setGravity(17);
        // -1 is MATCH_PARENT and 81 is Gravity.BOTTOM | CENTER_HORIZONTAL (80 + 1), so the bar
        // spans the width at the bottom.
        bottomParams = new FrameLayout.LayoutParams(-1, -2, 81);
        bottomBar.addView(appStoreIcon, new LinearLayout.LayoutParams(-2, -1));
        bottomBar.addView(releasedText, new LinearLayout.LayoutParams(-2, -1));

        if ("9APPS".equalsIgnoreCase("gp")) {
          // 8 is View.GONE.
          bottomBar.setVisibility(8);
        }

        copyrightView = new ImageView(context);
        copyrightParams = new FrameLayout.LayoutParams(-2, -2, 81);
        addView(bigLogo, bigLogoParams);
        addView(titleView, titleParams);
        addView(bottomBar, bottomParams);
        addView(copyrightView, copyrightParams);
        
        Resources res = getResources();
        bigLogo.setImageDrawable(res.getDrawable(R.drawable.big_logo));
                
        InstanceCache.getInstance(Language.class);
        titleView.setImageDrawable(res.getDrawable(Language.isChinese() 
                ? R.drawable.poster_title_cn : R.drawable.poster_title));
        
        appStoreIcon.setImageDrawable(res.getDrawable(R.drawable.app_store));
        releasedText.setText(res.getString(R.string.exclusive_released));
        releasedText.setTextColor(res.getColor(R.color.exclusive_released));
        copyrightView.setImageDrawable(res.getDrawable(R.drawable.copy_right));
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      // All sizes and margins scale with the available height.
      int height = View.MeasureSpec.getSize(heightMeasureSpec);

      bigLogoParams.width = ((int)(height * 0.2078F));
      bigLogoParams.height = bigLogoParams.width;
      bigLogoParams.topMargin = ((int)(height * 0.169F));
      titleParams.topMargin = ((int)(height * 0.4434F));
      titleParams.height = ((int)(height * 0.0977F));
      bottomParams.height = ((int)(height * 0.0233F));
      bottomParams.bottomMargin = ((int)(height * 0.1132F));
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text is 90% of the bar height in pixels; for
      // a 23 px bar that is 20.7 px.
      releasedText.setTextSize(0, bottomParams.height * 0.9F);
      copyrightParams.height = ((int)(height * 0.0341F));
      copyrightParams.bottomMargin = ((int)(height * 0.0574F));

      // The params are changed before super.onMeasure so the children are measured with the new
      // sizes in this same pass.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Only the constructor adds children, so after this the page stays empty if it is attached
        // again. bottomBar and releasedText keep their references.
        removeAllViews();
        bigLogo = null;
        titleView = null;
        appStoreIcon = null;
        copyrightView = null;
    }
}
