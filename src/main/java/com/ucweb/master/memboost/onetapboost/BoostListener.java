/*
 * Callback run when the rocket animation of OneTapBoostView ends.
 */
package com.ucweb.master.memboost.onetapboost;

public interface BoostListener {
	void onBoostFinished();
}
