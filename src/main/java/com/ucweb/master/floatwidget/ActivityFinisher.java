package com.ucweb.master.floatwidget;

import android.app.Activity;

/*
 * A small class to finish the activity later.
 */
public final class ActivityFinisher {
	public static void finishDelayed(final Activity activity) {
		// A null activity is ignored.
		if (activity != null) {
			// Finishes 100 ms later through the decor view's handler, not during this call.
			activity.getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					activity.finish();

					// this cancels the animation of exiting
					activity.overridePendingTransition(0, 0);
				}
			}, 100L);
	    }
	}
}
