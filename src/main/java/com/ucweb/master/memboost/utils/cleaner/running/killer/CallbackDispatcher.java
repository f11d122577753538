/*
 * Wraps a kill listener so that each of its three callbacks is posted to the main looper instead
 * of running on the caller's thread, letting killer tasks report from background threads.
 * ProcessKiller.setListener creates it only for a non-null listener.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

final class CallbackDispatcher implements KillListener {
	final ProcessKiller killer;
	KillListener listener;

	public CallbackDispatcher(final ProcessKiller killer,
			final KillListener listener) {
		this.killer = killer;
		this.listener = listener;
	}

	@Override
	public final void onStart() {
		MainLooperScheduler.post(new Runnable() {
			@Override
			public final void run() {
				listener.onStart();
			}
		});
	}

	@Override
	public final void onProcessKilled(final RunningProcess process) {
		MainLooperScheduler.post(new Runnable() {
			@Override
			public final void run() {
				listener.onProcessKilled(process);
			}
		});
	}

	@Override
	public final void onFinish() {
		MainLooperScheduler.post(new Runnable() {
			@Override
			public final void run() {
				listener.onFinish();
			}
		});
	}
}
