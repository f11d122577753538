/*
 * Result panel inflated from the clear-result layout; setResult fills it from an app count and a
 * preformatted size.
 */
package com.ucweb.master.memboost.onetapboost;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.uclean.R;

public class OneTapBoostResultView extends FrameLayout {

	private Context context;
	
	public OneTapBoostResultView(Context context) {
		super(context);
		this.context = context;
		View.inflate(this.context, R.layout.clear_result_dialog, this);
	}

	public void setResult(int appCount, String spaceReleased) {
		TextView resultTip1 = (TextView) findViewById(R.id.clear_result_tip_1);
		TextView resultTip2 = (TextView) findViewById(R.id.clear_result_tip_2);
		TextView resultTip3 = (TextView) findViewById(R.id.clear_result_tip_3);
		TextView resultTip4 = (TextView) findViewById(R.id.clear_result_tip_4);
		// A count of 0 shows two fixed messages and hides tips 3 and 4.
		if (appCount == 0) {
			resultTip1.setText(R.string.clear_result_tip_5);
			resultTip2.setText(R.string.clear_result_tip_6);
			resultTip3.setVisibility(View.GONE);
			resultTip4.setVisibility(View.GONE);
		} else {
			// Otherwise the count and size fill tips 1 and 2; setResult(3, "120 MB") puts 3 in the
			// first and "120 MB" in the second. Tip 3 keeps its layout visibility in this branch.
			resultTip1.setText(context.getString(R.string.clear_result_tip_1, appCount));
			resultTip2.setText(context.getString(R.string.clear_result_tip_2, spaceReleased));
			resultTip4.setVisibility(View.VISIBLE);
		}
	}
}
