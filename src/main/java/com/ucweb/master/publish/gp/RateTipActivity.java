package com.ucweb.master.publish.gp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ucweb.master.ui.view.RateTip;

/**
 * Shown over the store page after "rate": a hand that points at the rating stars. Any touch closes it.
 */
public class RateTipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateTip rateTip = new RateTip(this);
        setContentView(rateTip);
        rateTip.startHandAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
}
