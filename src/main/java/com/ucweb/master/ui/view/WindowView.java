/*
 * Manages a view shown as a floating window through the app's WindowManager, and fans app-wide
 * activity-state broadcasts out to every live instance. Each constructor adds the instance to a
 * static set and destroy removes it; show and hide add and remove the content view, guarded by the
 * shown flag. One receiver is shared by all instances: registerStateReceiver starts
 * GlobalActivityStateService and registers it once, and destroy unregisters it when the last
 * instance goes.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.ucweb.base.AppContext;
import com.ucweb.master.service.ActivityStateHandler;
import com.ucweb.master.service.GlobalActivityStateService;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.ValueAnimator;

import java.util.HashSet;
import java.util.Set;

public class WindowView{

	public class ActivityStateReceiver extends BroadcastReceiver {

		public ActivityStateReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// A home-state broadcast calls onForeground, an inner-state one onBackground and an
			// other-state one onActivityChanged on every instance in the set.
			if (ActivityStateHandler.ACTION_STATE_HOME.equals(action)) {
				for (WindowView view : instances) {
					view.onForeground();
				}
			} else if (ActivityStateHandler.ACTION_STATE_INNER.equals(action)) {
				for (WindowView view : instances) {
					view.onBackground();
				}
			} else if (ActivityStateHandler.ACTION_STATE_OTHER.equals(action)) {
				String pkg = intent.getStringExtra("package");
				String className = intent.getStringExtra("activity");
				
				for (WindowView view : instances) {
					view.onActivityChanged();
				}
			}
		}	
	}
	
	private boolean shown = false;
	private View contentView;
	
	private static ActivityStateReceiver stateReceiver = null;
	
	/**
	 * Holds each instance until destroy, so one that is never destroyed stays referenced and keeps
	 * receiving state callbacks.
	 */
	static final Set<WindowView> instances = new HashSet<WindowView>();
			
	public WindowView() {
		instances.add(this);
	}
	
	public WindowView(View contentView) {
		this.setContentView(contentView);
		instances.add(this);
	}

	public final void setContentView(View contentView) {
		this.contentView = contentView;
	}
	
	public final void show() {
		WindowManager.LayoutParams layoutParams = createLayoutParams();
		if (shown) {
			return;
		}
		
		if (!instances.contains(this))
			;
		WindowManager windowManager = AppContext.getWindowManager();
		// The params passed here become the content view's layout params, which updatePosition,
		// setWindowAlpha and the getters later read and cast.
		windowManager.addView(contentView, layoutParams);
		
		shown = true;
	}

	public final void hide() {
		if (!shown) {
			return;
		}
		if (!instances.contains(this))
			;
		WindowManager windowManager = AppContext.getWindowManager();
		windowManager.removeView(contentView);
		shown = false;
	}
	
	@SuppressLint("NewApi")
	public final void fadeOut() {
		// Animates alpha from 1 to 0 up to end frame 200, applying each value through
		// setWindowAlpha, and destroys the window when the transition ends.
		ValueAnimator.ofFloat().setEndFrame(200).setStartValue(1.).setEndValue(0).setListenerTwo(new TransitionListener() {

			@Override
			public final void onUpdate(Transition trans) {
				setWindowAlpha(((ValueAnimator) trans).getFloatValue());
			}
			
			@Override
			public final void onEnd(Transition trans, boolean b) {
				destroy();
			}
			
		}).setRepeatForever();
	}
	
	public final void destroy() {
		if (!instances.contains(WindowView.this))
			;
		hide();
		instances.remove(WindowView.this);
		// The shared receiver is unregistered only once the set is empty and a receiver was
		// registered.
		if (!instances.isEmpty() || null == stateReceiver) {
			return;
		}
		
		AppContext.getAppContext().unregisterReceiver(stateReceiver);
		stateReceiver = null;
	}

	public final void dismiss() {
		destroy();
	}
	
	public final void updatePosition(int x, int y) {
		// Does nothing until show has run; WindowManager applies x and y relative to the window's
		// gravity.
		if (!shown) {
			return;
		}
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView
				.getLayoutParams();
		layoutParams.x = x;
		layoutParams.y = y;
		WindowManager windowManager = AppContext.getWindowManager();
		windowManager.updateViewLayout(contentView, layoutParams);
	}

	protected final void setWindowAlpha(float alpha) {
		if (!shown) {
			return;
		}
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView
				.getLayoutParams();
		layoutParams.alpha = alpha;
		WindowManager windowManager = AppContext.getWindowManager();
		windowManager.updateViewLayout(contentView, layoutParams);
	}
	
	//layout params
	public final int getX() {
		// Fails unless the content view holds WindowManager params, which hasWindowLayout checks.
		final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
	    return layoutParams.x;
	}

	public final int getY() {
		final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
	    return layoutParams.y;
	}
	
	public final int getGravity() {
		final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
	    return layoutParams.gravity;
	}

	public final boolean hasWindowLayout() {
		return contentView != null && contentView.getLayoutParams() instanceof WindowManager.LayoutParams;
	}
	
	//callback methods
	protected void onForeground() {
	}

	protected void onBackground() {
	}

	protected void onActivityChanged() {
	}

	protected final void registerStateReceiver() {
		// Only the first call across all instances registers; later calls return early.
		if (stateReceiver != null) {
			return;
		}
		
		AppContext.getAppContext().startService(new Intent(AppContext.getAppContext(), GlobalActivityStateService.class));
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(ActivityStateHandler.ACTION_STATE_HOME);
		intentFilter.addAction(ActivityStateHandler.ACTION_STATE_INNER);
		intentFilter.addAction(ActivityStateHandler.ACTION_STATE_OTHER);
		
		stateReceiver = new ActivityStateReceiver();
		AppContext.getAppContext().registerReceiver(stateReceiver, intentFilter, null, null);
	}

	/**
	 * Subclasses may override this; the default is a wrap-content phone-type window in RGBA_8888,
	 * locked to portrait.
	 */
	protected WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = 0x1000008 | 0x1000000 | 0x20;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return layoutParams;
	}
}
