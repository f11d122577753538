/*
 * Root view holding a MainSceneLayout that the shared PageFactory drives. The constructor wires
 * the layout to the factory and pushes the first scene. The other methods forward depth, the
 * current id and back presses to the layout, and pass lifecycle events to the scene shown now.
 */
package com.ucweb.master.main;

import android.content.Context;
import android.widget.FrameLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.core.SuperBoostHelper;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.ui.util.LayoutConstants;

public class MainRootView
  extends FrameLayout
{
  private MainSceneLayout contentView;
  
  public MainRootView(Context paramContext, int paramInt, PooledMap paramPooledMap)
  {
    super(paramContext);
    PageFactory localPageFactory = InstanceCache.getInstance(PageFactory.class);
    this.contentView = new MainSceneLayout(this, paramContext);
    this.contentView.setController(localPageFactory);
    // The initial scene is pushed with the given id and arguments and no completion callback.
    localPageFactory.pushWithCallback(null, paramInt, paramPooledMap);
    addView(this.contentView, LayoutConstants.FULL_PARAMS);
  }
  
  public final int getSceneCount()
  {
    return this.contentView.getDepth();
  }
  
  public final int getSceneState()
  {
    return this.contentView.getCurrentId();
  }
  
  public final boolean handleBack()
  {
    return this.contentView.handleBack();
  }
  
  /**
   * Hiding destroys the current scene; with no scene, nothing happens.
   */
  public final void onHide()
  {
    if ((this.contentView != null) && (this.contentView.getCurrentView() != null)) {
      ((SceneViewBase)this.contentView.getCurrentView()).onDestroy();
    }
  }
  
  /**
   * The size goes to the current scene, which is cast to SceneViewBase. SuperBoostHelper is
   * attached on every call, even when no scene exists.
   */
  public final void onSceneEvent(int paramInt1, int paramInt2)
  {
    if ((this.contentView != null) && (this.contentView.getCurrentView() != null)) {
      ((SceneViewBase)this.contentView.getCurrentView()).setSceneSize(paramInt1, paramInt2);
    }
    SuperBoostHelper.attach(InstanceCache.getInstance(SuperBoostHelper.class));
  }
  
  /**
   * Showing makes the current scene refresh itself.
   */
  public final void onShow()
  {
    if ((this.contentView != null) && (this.contentView.getCurrentView() != null)) {
      ((SceneViewBase)this.contentView.getCurrentView()).onRefresh();
    }
  }
}
