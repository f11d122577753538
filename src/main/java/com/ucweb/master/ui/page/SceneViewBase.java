/*
 * A FrameLayout base for pages shown in a scene. It implements the SceneContent callbacks and adds
 * setSceneSize, onRefresh and onDestroy, all as empty methods, so subclasses override only the
 * hooks they need.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.widget.FrameLayout;

import com.ucweb.base.model.PooledMap;
import com.ucweb.ui.view.scene.SceneContent;

public abstract class SceneViewBase extends FrameLayout implements SceneContent {
    public SceneViewBase(Context context) {
        super(context);
    }

    public void setSceneSize(int width, int height) {

    }

    @Override
    public void onShow(boolean animated, PooledMap args) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onCleanup() {

    }

    @Override
    public void onDismiss(boolean animated, PooledMap args) {

    }

    public void onRefresh(){

    }

    public void onDestroy() {

    }
}
