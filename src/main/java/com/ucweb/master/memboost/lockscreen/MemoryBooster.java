/*
 * Runs lock-screen tracking inside a daemon worker. handleEvent 1 calls start, which hooks screen
 * events from ScreenStateReceiver. Screen event 2 schedules periodicTask, which runs a
 * ProcessCleaner every 30 minutes. Screen event 1 cancels it, logs a scan count and may show a
 * toast with the estimated time. cleanerListener records the selected processes on cleaner event
 * 3; on event 13 it keeps those that have died and merges them into processGroups. handleEvent 2
 * or 3 drops the screen listener and starts battery polling every five minutes, which notifies
 * when the level falls below 15.
 */
package com.ucweb.master.memboost.lockscreen;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Html;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.BoostBoxToast;
import com.ucweb.master.daemon.DaemonWorker;
import com.ucweb.master.memboost.cleaner.running.ProcessCleaner;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.notification.NotificationFactory;
import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.master.utils.component.ScreenStateReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.uclean.R;

public class MemoryBooster extends DaemonWorker {
	/**
	 * 30 minutes in milliseconds; it matches the delay periodicTask uses and is used to count how
	 * many scans a session ran.
	 */
	private static final long PERIOD_PERSCREEN = 1800000L;

	/**
	 * Package groups gathered across the scans of one session; null until the first merge, and
	 * cleared on screen event 1.
	 */
	Map<String, RunningApp> processGroups;
	ProcessCleaner runningCleaner;
	private EventListener screenListener;
	Runnable batteryTask;
	/**
	 * Time of the last start call or screen event 2; it is the base for the scan count.
	 */
	long lastActiveTime = System.currentTimeMillis();

	public final void start() {
		this.lastActiveTime = System.currentTimeMillis();
		// The listener is registered only once; later calls only reset the time and cancel battery
		// polling.
		if (this.screenListener == null) {
			this.screenListener = new EventListener() {
				public final void onEvent(Object sender, int what, Object extra) {
					switch (what) {
					case 1:
						// Stop periodic scanning and report the estimated time saved.
						long time;
						// The first scan runs 30 s in, then one every 30 min. For 65 min elapsed:
						// 65 min minus 30 s is 64.5 min, and 64.5 / 30 gives 2, plus 1 makes 3
						// scans. For 20 s elapsed the count is 0.
						long times = 30000L;
						long timeAll = System.currentTimeMillis()
								- lastActiveTime;
						if ((timeAll > times)) {
							timeAll -= times;
							time = 1;
						} else {
							time = 0;
						}
						timeAll = time + timeAll / MemoryBooster.PERIOD_PERSCREEN;
						Log2.logEventWithArgs("LockScreen.Info",
								"LockScreen.Times", "" + (int) (timeAll));
						MainLooperScheduler.removeCallbacks(periodicTask);
						// The estimate is taken before processGroups is cleared below.
						timeAll = estimateSavedTime();
						if (timeAll != 0L) {
							String str = formatDuration(timeAll);
							// formatDuration returns an empty string under one second, which
							// suppresses the toast. The toast also needs the lock_clean_showtips
							// preference, which defaults to false.
							if (str.length() > 0
									&& PrefsUtils.getBoolean("lock_clean",
											"lock_clean_showtips", false)) {
								BoostBoxToast.makeText(
										Html.fromHtml(AppContext
												.getResources()
												.getString(
														R.string.screenlock_boost_saved_time_tip,
														str))).show();
							}
						}
						processGroups = null;
						break;
					case 2:
						// Start periodic scanning after a short delay.
						lastActiveTime = System.currentTimeMillis();
						// periodicTask reposts itself every 30 minutes until screen event 1
						// removes it.
						MainLooperScheduler.postDelayed(periodicTask, 30000L);
					}
				}
			};
			((ScreenStateReceiver) InstanceCache
					.getInstance(ScreenStateReceiver.class))
					.addListener(this.screenListener);
		}

		if (this.batteryTask != null) {
			MainLooperScheduler.removeCallbacks(this.batteryTask);
			this.batteryTask = null;
		}
	}

	Runnable periodicTask = new Runnable() {
		public final void run() {
			// The cleaner and its listener are created on the first run and reused after that, so
			// the listener is added only once.
			if (runningCleaner == null) {
				runningCleaner = new ProcessCleaner(4);
				runningCleaner.getObserver().add(cleanerListener);
			}
			runningCleaner.start();
			MainLooperScheduler.postDelayed(periodicTask, 1800000L);
		}
	};

	EventListener cleanerListener = new EventListener() {
		private Map<String, RunningApp> snapshot;

		public final void onEvent(Object sender, int what, Object extra) {
			switch (what) {
			case 3:
				// Group the selected processes by package.
				Map<String, RunningApp> grouped = new HashMap<String, RunningApp>();
				for (RunningProcess running : runningCleaner
						.collectSelected()) {
					String pkgName = running.getPackageName();

					RunningApp group = grouped.get(pkgName);
					if (group == null) {
						group = new RunningApp(pkgName);
						grouped.put(pkgName, group);
					}

					for (int pid : running.getPids()) {
						String process = ProcessMemoryUtils
								.getProcessCmdline(pid);
						// The pair from getProcessCpuTimes is stored with first as privateMemory
						// and second as sharedMemory. A null pair skips that pid.
						Pair<Long, Long> mem = ProcessMemoryUtils
								.getProcessCpuTimes(pid);

						if (mem != null) {
							long privateMemory = mem.first;
							long sharedMemory = mem.second;

							ProcessInfo oldProcess = new ProcessInfo(group,
									pid, process, privateMemory, sharedMemory);
							group.processes.add(oldProcess);
						}
					}
				}

				this.snapshot = grouped;
				break;
			case 13:
				// Processes still alive are removed, so the snapshot keeps only the processes gone
				// since event 3. Groups left empty are dropped.
				if (this.snapshot != null) {
					Iterator<Map.Entry<String, RunningApp>> itr = this.snapshot
							.entrySet().iterator();

					while (itr.hasNext()) {
						Map.Entry<String, RunningApp> entry = itr.next();

						RunningApp group = (RunningApp) entry.getValue();

						List<ProcessInfo> processes = group.processes;

						Iterator<ProcessInfo> pitr = group.processes
								.iterator();

						while (pitr.hasNext()) {
							ProcessInfo p = pitr.next();
							int pid = p.pid;
							if (ProcessMemoryUtils.isProcessAlive(pid)) {
								pitr.remove();
							}

						}

						if (group.isEmpty()) {
							itr.remove();
						}
					}

				}

				// Merge into the tracked groups; a process seen again cancels the tracked entry.
				if (this.snapshot != null) {
					if (processGroups == null) {
						processGroups = this.snapshot;
					} else {
						for (Map.Entry<String, RunningApp> entry : this.snapshot
								.entrySet()) {
							String pkgName = (String) entry.getKey();

							RunningApp group = (RunningApp) processGroups
									.get(pkgName);
							if (group == null) {
								processGroups.put(pkgName,
										(RunningApp) entry.getValue());
							} else {
								// Each snapshot process removes at most one tracked process with
								// the same name, because break stops the scan. For example,
								// tracked [a, b] with snapshot [a] leaves [b], and tracked [a]
								// alone empties the group, which is then removed.
								for (ProcessInfo process : entry.getValue().processes) {
									int i = 0;
									int size = group.processes.size();
									while (i < size) {
										if (group.processes.get(i).processName
												.equals(process.processName)) {
											group.processes.remove(i);
											break;
										}
										i++;
									}
								}
								if (group.isEmpty()) {
									processGroups.remove(pkgName);
								}

							}

						}

					}

				}

				// The snapshot is cleared and the cleaner stopped even when no event 3 came first.
				this.snapshot = null;
				runningCleaner.stop();
			}
		}
	};

	/**
	 * For each tracked process this adds 10 * privateMemory / (startTime - 10 * sharedMemory) *
	 * (now - startTime), using its group's startTime. Example: private 2, shared 1, startTime
	 * 100000, now 160000 gives 20 / 99990 * 60000 = 12.0, which truncates to 12. It returns 0 when
	 * nothing is tracked.
	 */
	long estimateSavedTime() {
		if (this.processGroups == null) {
			return 0;
		}

		Iterator<Map.Entry<String, RunningApp>> itr = this.processGroups
				.entrySet().iterator();

		long all = 0;
		// The current time is read once, so every group uses the same end time.
		long tsPrev = SystemClock.elapsedRealtime();

		while (itr.hasNext()) {
			Map.Entry<String, RunningApp> entry = itr.next();
			long a = 0;
			RunningApp group = entry.getValue();

			for (ProcessInfo p : group.processes) {
				a += (long) (10.0D
						* p.privateMemory
						/ (group.startTime - 10.0D * p.sharedMemory) * (tsPrev - group.startTime));
			}

			all += a;
		}

		return all;
	}

	/**
	 * Picks the hour, minute or second template and fills its placeholders, then logs a bucket.
	 * For example, 3725000 ms gives 1 hour 2 minutes with bucket 3600+, and 420000 ms gives 7
	 * minutes 0 seconds with bucket 300+.
	 */
	private static String formatDuration(long time) {
		Resources res = AppContext.getResources();
		String val = "";
		String stats = "";

		if (time >= 3600000L) {
			long hour = time / 3600000L;
			long minute = time % 3600000L / 60000L;
			
			val = res.getString(
					R.string.time_duration_format_hour).replace("$hour$",
					String.valueOf(hour)).replace("$minute$",
					String.valueOf(minute));
			
			stats = "3600+";
		} else if (time >= 60000L) {
			int minute = (int) (time / 60000L);
			int second = (int) (time % 60000L / 1000L);

			val = res.getString(
					R.string.time_duration_format_minute).replace("$minute$",
					String.valueOf(minute)).replace("$second$",
					String.valueOf(second));

			if (minute < 5) {
				stats = "60+";
			} else if (minute < 10) {
				stats = "300+";
			} else if (minute < 30) {
				stats = "600+";
			} else {
				stats = "1800+";
			}

		} else if (time >= 1000L) {
			int second = (int) (time / 1000L);
			val = res.getString(
					R.string.time_duration_format_second).replace("$second$",
					String.valueOf(second));

			stats = "1+";
		} else {
			// Under one second no template is used, so the result is an empty string.
			stats = "0+";
		}

		Log2.logEventWithArgs("LockScreen.Effect", "LockScreenEffect", stats);
		return val;
	}

	/**
	 * 1 starts tracking, 2 drops the screen listener and goes on to 3, 3 starts battery polling.
	 */
	@Override
	protected final void handleEvent(int winId, int flags) {
		switch (winId) {
		case 1:
			start();
			break;
		// Case 2 has no break and falls into case 3, so removing the listener also starts battery
		// polling.
		case 2:
			if (this.screenListener != null) {
				((ScreenStateReceiver) InstanceCache
						.getInstance(ScreenStateReceiver.class))
						.removeListener(this.screenListener);
				this.screenListener = null;
			}
		case 3:
			// Polling starts only when no poll is running and no screen listener is registered, so
			// event 3 does nothing while start's listener is active.
			if ((this.batteryTask == null) && (this.screenListener == null)) {
				this.batteryTask = new Runnable() {
					// Each new polling task starts at -1, so its first reading below 15 always
					// notifies.
					private int lastLevel = -1;

					public final void run() {
						IntentFilter btiFilter = new IntentFilter(
								"android.intent.action.BATTERY_CHANGED");
						Intent battery = AppContext.getAppContext()
								.registerReceiver(null, btiFilter);
						if (battery != null) {
							// -1 is returned when the level extra is missing.
							int level = battery.getIntExtra("level", -1);
							if (level != this.lastLevel) {
								// Notify once when the level drops below 15.
								if (((this.lastLevel == -1)
										|| (this.lastLevel >= 15))
										&& (level < 15))
									NotificationFactory
											.showLockScreenNotification(
													AppContext.getAppContext(),
													level);
								this.lastLevel = level;
							}
						}
						// The task reposts even when no battery intent is returned; only start
						// stops it.
						MainLooperScheduler.postDelayed(
								MemoryBooster.this.batteryTask, 300000L);
					}
				};
				MainLooperScheduler.postDelayed(this.batteryTask, 300000L);
			}
		}
	}
}
