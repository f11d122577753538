/*
 * Runs a one-shot entry request once the main activity shows the requested scene. setPendingEntry
 * stores a target scene state and an action and subscribes to PageFactory's event source. attach
 * supplies the activity and root view. dispatchPending performs the action when the root view
 * reaches that state, then resets both values to -1. An event of type 4 from that source
 * unsubscribes through detach.
 */
package com.ucweb.master.main;

import android.app.Activity;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.floatwidget.ActivityFinisher;
import com.ucweb.master.floatwidget.FloatWidgetController;
import com.ucweb.master.main.a.PageFactory;

public class MainRouter {
	private MainRootView rootView;
	private Activity activity;

	/**
	 * Both start at 0, not -1, so until setPendingEntry runs, attach already treats the request as
	 * action 0 for entry 0.
	 */
	private int pendingEntry, pendingAction;
	private EventListener listener = new EventListener() {

		@Override
		public final void onEvent(Object from, int type, Object data) {
			switch (type) {
				case 4:
					detach();
					break;
			}
		}
	};

	private MainRouter() {
	}
	
	public final void attach(Activity activity, MainRootView rootview) {
		rootView = rootview;
		this.activity = activity;
        // An action-0 request opens with no window animation, since dispatchPending may hand off
        // to the float widget and finish the activity soon after.
        if (pendingEntry != -1 && pendingAction == 0)
    		this.activity.overridePendingTransition(0, 0);
	}

	public final void setPendingEntry(int entry, int action) {
		pendingEntry = entry;
		pendingAction = action;
		if (pendingEntry == -1 || pendingAction == -1)
			;
		else
			InstanceCache.getInstance(PageFactory.class).getEventSource().addListener(listener);
	}

	public final boolean dispatchPending() {
		boolean handled = false;
		// Acts only once a root view is attached and its scene state equals the pending entry;
		// otherwise the request stays pending for a later call.
		if (rootView == null || pendingEntry == -1 || rootView.getSceneState() != pendingEntry)
			;
		else {
			switch (pendingAction) {
				case 0: // '\0'
					// An unset preference counts as true; when it is false the method returns
					// false, but the request is still cleared below.
					if(PrefsUtils.getBoolean("QuickSettings", "show_float_widget", true)) {
						InstanceCache.getInstance(FloatWidgetController.class).ensureProcess();
						ActivityFinisher.finishDelayed(activity);
						handled = true;
					}
					break;
	
				case 2: // '\002'
					activity.finish();
					handled = true;
					break;
	
				case 3: // '\003'
					if (rootView.getSceneCount() <= 1) {
						InstanceCache.getInstance(PageFactory.class).insertBeforeTop(
								InstanceCache
										.getInstance(MainScene.class));
						InstanceCache.getInstance(PageFactory.class).updateTop(
								InstanceCache
										.getInstance(MainScene.class));
					}
					break;
					
				case 1: // '\001'
					// Each removePrevious must lower getSceneCount for this loop to end;
					// afterwards the count is at most 1, so MainScene is always inserted under the
					// top.
					while (rootView.getSceneCount() >= 2)
						InstanceCache.getInstance(PageFactory.class).removePrevious();
					if (rootView.getSceneCount() <= 1) {
						InstanceCache.getInstance(PageFactory.class).insertBeforeTop(
								InstanceCache
										.getInstance(MainScene.class));
						InstanceCache.getInstance(PageFactory.class).updateTop(
								InstanceCache
										.getInstance(MainScene.class));
					}
					break;
			}
			pendingEntry = -1;
			pendingAction = -1;
		}
		return handled;
	}

	public final void detach() {
		int action = pendingAction;
		InstanceCache.getInstance(PageFactory.class).getEventSource().remove(listener);
	}

	public final void reportEnter() {
		// Must run before dispatchPending, which sets pendingAction to -1 and leaves nothing to
		// log here.
		if (pendingAction == 0) {
			String page = "Unknown";
			switch (pendingEntry) {
				case 1: // '\001'
					page = "MainPage";
					break;

				case 20: // '\024'
					page = "BoxManager";
					break;

				case 7: // '\007'
					page = "Setting";
					break;
			}
			Log2.logEventWithArgs("FloatWidget.EnterMain", "FloatWidget.EnterMain.To", page);
		}
	}
}
