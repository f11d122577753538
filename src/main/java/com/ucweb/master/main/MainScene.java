/*
 * Scene transition whose animation SceneAnimations builds from the shared PageFactory; only code
 * in this class can create it.
 */
package com.ucweb.master.main;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.ui.view.scene.AnimatedSceneTransition;
import com.ucweb.ui.view.scene.SceneAnimations;

public class MainScene
  extends AnimatedSceneTransition
{
  private MainScene()
  {
    setAnimator(SceneAnimations.createSceneAnimation(InstanceCache.getInstance(PageFactory.class)));
  }
}
