/*
 * Handles the back key for the main scene stack so that leaving a lone page other than the main
 * one lands on the main page.
 */
package com.ucweb.master.main;

import android.content.Context;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.ui.view.scene.SceneLayout;

final class MainSceneLayout extends SceneLayout {
    final MainRootView rootView;
    
    public MainSceneLayout(MainRootView rootView_, Context context) {
      super(context);
      rootView = rootView_;
    }

    public final boolean handleBack() {
      boolean hasChange = false;
      int sceneCount = getDepth();
      // With one scene whose id is not 1, MainScene is placed beneath it before popping; depth 0,
      // or a lone main page, returns false and leaves back unhandled.
      if (sceneCount == 1 && getCurrentId() != 1) {
          controller.insertBeforeTop(InstanceCache.getInstance(MainScene.class));
          controller.updateTop(InstanceCache.getInstance(MainScene.class));
          controller.pop();
          hasChange = true;
      } else if (sceneCount > 1) {
          controller.pop();
          hasChange = true;
      }
      return hasChange;
    }
  }
