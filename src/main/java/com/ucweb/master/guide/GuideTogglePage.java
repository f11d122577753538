/*
 * Assembles a guide page from an upper panel and a lower panel and turns the lower panel's
 * controls into actions. All navigation goes through the PageFactory kept in InstanceCache.
 * Tapping the checkbox text opens page 25, skip dismisses, and try shows page 7 with an argument
 * map and then presents it. Checking or unchecking the box writes its state straight to the
 * "setting_anonymous_statistics" flag in the QuickSettings preferences.
 */
package com.ucweb.master.guide;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.view.StateListener;

public class GuideTogglePage
  extends SceneViewBase
{
  private GuideBottomPanel bottomPanel;
  private Context context;
  private GuideUpperPanel upperPanel;
  
  public GuideTogglePage(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    this.upperPanel = new GuideUpperPanel(this.context);
    this.bottomPanel = new GuideBottomPanel(this.context);
    LinearLayout localLinearLayout = new LinearLayout(this.context);
    localLinearLayout.setOrientation(1);
    // Height 0 with weights 0.7 and 0.3 gives the upper panel seventy percent of the page height
    // and the bottom panel the rest.
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, 0);
    localLayoutParams1.weight = 0.7F;
    localLinearLayout.addView(this.upperPanel, localLayoutParams1);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, 0);
    localLayoutParams2.weight = 0.3F;
    localLinearLayout.addView(this.bottomPanel, localLayoutParams2);
    addView(localLinearLayout, -1, -1);
    this.bottomPanel.getJoinCheckBox().setOnTextClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // This fires on the checkbox label and is handled apart from the check-state listener
        // below.
        InstanceCache.getInstance(PageFactory.class).showPage(25);
      }
    });
    this.bottomPanel.getSkipButton().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        PageFactory localPageFactory = InstanceCache.getInstance(PageFactory.class);
        localPageFactory.dismiss();
      }
    });
    this.bottomPanel.getTryButton().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        PageFactory localPageFactory = InstanceCache.getInstance(PageFactory.class);
        // A map taken from the pool carries the single entry 101 to 103 as the argument of
        // showPage.
        PooledMap localPooledMap = PooledMap.obtain();
        localPooledMap.put(101, Integer.valueOf(103));
        localPageFactory.showPage(7, localPooledMap);
        // present is called only after showPage has been given page 7 and its arguments.
        localPageFactory.present();
      }
    });
    this.bottomPanel.getJoinCheckBox().setOnCheckedChangeListener(new StateListener()
    {
      @Override
      public final void onStateChanged(boolean paramAnonymousBoolean)
      {
        // The value is saved on every state change, so the preference follows the last toggle.
        PrefsUtils.putBoolean("QuickSettings", "setting_anonymous_statistics", paramAnonymousBoolean);
      }
    });
  }
}
