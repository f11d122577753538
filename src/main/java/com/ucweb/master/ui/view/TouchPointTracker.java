/*
 * Touch listener that records the latest down, move and up coordinates into three reused points
 * and never consumes the event.
 */
package com.ucweb.master.ui.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class TouchPointTracker implements View.OnTouchListener {
	private PointF downPoint = new PointF();
	private PointF movePoint = new PointF();
	private PointF upPoint = new PointF();
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		float x;
		float y;
		
		// Actions 0, 1 and 2 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE; multi-touch
		// action codes fall to default and are ignored.
		switch (event.getAction()) {
		case 0:
			x = event.getX();
			y = event.getY();
			
			this.downPoint.x = x;
			this.downPoint.y = y;
			break;
		case 1:
			x = event.getX();
			y = event.getY();
			
			this.upPoint.x = x;
			this.upPoint.y = y;
			break;
		case 2:
			x = event.getX();
			y = event.getY();
			
			this.movePoint.x = x;
			this.movePoint.y = y;
			break;
		default:
			break;
		}
		return false;
	}
}
