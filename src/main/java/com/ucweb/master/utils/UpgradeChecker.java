/*
 * Runs an update check either in manual mode, with a progress dialog and toasts, or in silent auto
 * mode, gated by timestamps and counters in default prefs. A private instance holds the UI
 * callback and registers resultListener on the shared UpgradeRequest cache. Each event becomes an
 * UpgradeInfo via onUpgradeSuccess or an error code via onUpgradeFailed, then goes to the
 * callback. Choosing yes opens a market URI or queues an HTTP download.
 */
package com.ucweb.master.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.prefs.ConfigStore;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.upgrade.UpgradeRequest;
import com.ucweb.net.appinfo.AppInfoRequest;

import mobi.uclean.R;

public class UpgradeChecker {

	static final String TAG = UpgradeChecker.class.getSimpleName();

	/**
	 * Results reach the callback only while this is false.
	 */
	private boolean cancelled = false;

	private UpgradeCallback callback = null;

	private UpgradeChecker() {
	}

	/**
	 * Handles one event from UpgradeRequest. Type 1 reads the error code, download URL and message
	 * from map keys 2, 4 and 5; type 2 reads only the error code. It then removes itself from the
	 * cache whatever the type, so each checker handles a single event.
	 */
	EventListener resultListener = new EventListener() {
		@Override
		public void onEvent(Object sender, int type, Object arg) {
			final PooledMap map = (PooledMap) arg;
			Preconditions.assertThat(null != map, "arg can't be null");
			switch (type) {
			case 1: {
				final int errorCode = (Integer) map.get(2);
				final String downloadUrl = (String) map.get(4);
				final String message = (String) map.get(5);
				onUpgradeSuccess(errorCode, downloadUrl, message);
			}
				break;

			case 2:
			{
				final int errorCode = (Integer) map.get(2);
				onUpgradeFailed(errorCode);
			}
				break;

			default:
				break;
			}
			InstanceCache.getInstance(UpgradeRequest.class).getCache().remove(resultListener);
		}
	};

	public static void checkUpgrade(Context context) {
		checkUpgradeInternal(context, true);
	}

	/**
	 * 隐藏的自动更新机制：检测更新
	 */
	public static void checkUpgradeAuto(Context context) {
		TAG.toString();
		checkUpgradeInternal(context, false);
	}

	private static void checkUpgradeInternal(Context context, final boolean isManual) {
		Preconditions.assertThat(null != context, "");
		// gp版本处理
		final String channel = "9APPS".toString();
		// channel is fixed to "9APPS", so the "gp" comparisons are false: the rate-app branch is
		// not taken, and the auto interval is always three days.
		if (isManual && "gp".equalsIgnoreCase(channel)) {
			AppLinks.rateApp(AppContext.getAppContext());
		} else {
			// 自动弹框机制判断
			if (!isManual) {
				// Auto mode stops after three declines of the auto dialog. The counter key carries
				// the version code, so a new version starts again from 0.
				int count = PrefsUtils.getInt("default", "upgrade_auto_dialog_cancel_times_" + App.getCurrentVersionCode(), 0);
				if (count >= 3) {
					TAG.toString();
					String info = "auto dialog show " + count + " times, not show anymore";
					return;
				}
				long lastAutoDialogTime = PrefsUtils.getLong("default", "upgrade_last_auto_dialog_time");
				// The interval is 3 days, 259200000 ms, or 7 days, 604800000 ms, on the gp
				// channel.
				if (System.currentTimeMillis() - lastAutoDialogTime < (channel.equalsIgnoreCase("gp") ? 7 * 24 * 60 * 60 * 1000 : 3 * 24 * 60 * 60 * 1000)) { // 还没超过间隔时间
					return;
				}
			}

			// The dialog is created in both modes but shown only for manual checks.
			final IosProgressDialog progress = new IosProgressDialog(context, R.string.upgrade_checking);
			if (isManual) {
				progress.allowBackKey();
				progress.setCanceledOnTouchOutside(true);
				progress.show();
			}

			if (isManual) {
				long lastCheckTime = PrefsUtils.getLong("default", "upgrade_last_check_time");
				// A manual check within 180000 ms of the previous one sends no request and just
				// shows the latest-version toast.
				if (System.currentTimeMillis() - lastCheckTime <= 3 * 60 * 1000) {
					TAG.toString();
					String info = "block too frequently checking, last check time: " + lastCheckTime;
					progress.dismiss();
					Toast.makeText(context, R.string.upgrade_latest_version_hint, Toast.LENGTH_SHORT).show();  // reuse message: no update
					return;
				}
			}

			UpgradeChecker checker = new UpgradeChecker();
			checker.callback = new UpgradeCallback() {
				@Override
				public void onUpgradeResult(final UpgradeInfo info) {
					Preconditions.assertThat(null != info, "");
					progress.dismiss();
					if (!info.hasUpdate) {
						if (isManual) {
							Toast.makeText(context,
									R.string.upgrade_latest_version_hint, Toast.LENGTH_SHORT).show();
							Log2.logEventWithArgs("Update.Choice", "latest", "");
						}
					} else {
						Preconditions.assertThat(null != info, "");
						// The dialog is built on the current activity, not on the passed context.
						final CustomDialog dialog = new CustomDialog(AppContext.getCurrentActivity());
						dialog.setIcon(ThemeManager.getTheme().resolve(1607638055));
						dialog.setTitle(R.string.upgrade_dialog_title);
						TextView textView = new TextView(AppContext.getCurrentActivity());
						textView.setText(info.message);
						dialog.addTopView(textView);
						// Cancelling the dialog is not a decline; only the no button adds to the
						// counter.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								TAG.toString();
							}
						});
						dialog.setLeftButton(R.string.upgrade_button_no, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (isManual) {
									Log2.logEventWithArgs("Update.Choice", "no", "");
								} else {
									Log2.logEventWithArgs("Update.Auto", "no", "");
									// This is the counter compared with 3 at the start of auto
									// mode; manual declines never add to it.
									PrefsUtils.increment("default", "upgrade_auto_dialog_cancel_times_" + App.getCurrentVersionCode());
								}
							}
						});
						dialog.setRightButton(R.string.upgrade_button_yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// download manager
								final String downloadUrl = info.downloadUrl;
								// downloadUrl is non-empty here, because onUpgradeSuccess turns an
								// update without a URL into error 9003. "market" URIs open as
								// intents, "http" and "https" URLs go to DownloadManager with the
								// intent as fallback, and any other scheme does nothing.
								if (downloadUrl.startsWith("market")) {
									openIntentUri(downloadUrl);
								} else if (downloadUrl.startsWith("http")) {
									try {
									final DownloadManager downloadManager = (DownloadManager)AppContext.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
									final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
										downloadManager.enqueue(request);
									} catch (Exception e) {
										openIntentUri(downloadUrl);
									}
								}


								if (isManual) {
									Log2.logEventWithArgs("Update.Choice", "yes", "");
								} else {
									Log2.logEventWithArgs("Update.Auto", "yes", "");
								}
							}
						});
						dialog.show();
					}
					// Written after every result in both modes, with or without an update, so a
					// manual check also delays the next auto dialog.
					PrefsUtils.putLong("default", "upgrade_last_auto_dialog_time", System.currentTimeMillis());
				}

				@Override
				public void onUpgradeError(int errorCode) {
					progress.dismiss();
					if (isManual) {
						//往数字前面加个空格
						String message = context.getResources().getString(R.string.upgrade_network_error_tip);
						message += " ";
						message += errorCode;
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			};
			if (isManual) {
				// Stored before the request is sent, so failed checks still start the three-minute
				// block.
				PrefsUtils.putLong("default", "upgrade_last_check_time", System.currentTimeMillis());
			}

			TAG.toString();
			String userJson = InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo();
			String token = InstanceCache.getInstance(ConfigStore.class).getToken();
			long receviedCount = InstanceCache.getInstance(ConfigStore.class).getCount();
			// No request is sent when the config count is not positive or the user info or token
			// is empty. Instead, a code 10000 result is delivered at once and reads as no update.
			if (receviedCount <= 0) {
				checker.onUpgradeSuccess(10000, "", "");
			} else if (TextUtils.isEmpty(userJson)) {
				TAG.toString();
				checker.onUpgradeSuccess(10000, "", "");
			} else if (TextUtils.isEmpty(token)) {
				TAG.toString();
				checker.onUpgradeSuccess(10000, "", "");
			} else {
				String version = App.getVersionName();
				int versionCode = App.getCurrentVersionCode();
				AppInfoRequest appInfoRequest = new AppInfoRequest();
				appInfoRequest.setVersion(version);
				appInfoRequest.setVersionCode(versionCode);
				appInfoRequest.setToken(userJson);
				appInfoRequest.setPkg(context.getPackageName());
				UpgradeRequest upgradeRequest = InstanceCache.getInstance(UpgradeRequest.class);
				// The listener is registered before checkUpgrade, so a result delivered during
				// that call is not missed.
				upgradeRequest.getCache().addListener(checker.resultListener);
				upgradeRequest.setKey(token);
				upgradeRequest.checkUpgrade(appInfoRequest);
			}
		}
	}

	public static void recordStartCount() {
		PrefsUtils.increment("default", "start_time_count_" + App.getCurrentVersionCode());
	}

	/**
	 * Clears the parsed component and selector so the intent resolves from its action, data and
	 * category; any failure is ignored.
	 */
	private static void openIntentUri(final String url) {
		try {
			final Intent intent = Intent.parseUri(url, 0);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getAppContext().startActivity(intent);
		} catch (final Exception e) {
		}
	}

	private void onUpgradeFailed(final int errorCode) {
		TAG.toString();
		String info = "goFail: " + errorCode;
		if (callback != null && !cancelled) {
			callback.onUpgradeError(errorCode);
		}
	}

	/**
	 * Code 10000 means no update and any other code means an update. For example, (10000, "", "")
	 * reaches the callback with hasUpdate false, while (0, "", "x") becomes onUpgradeError(9003).
	 */
	final void onUpgradeSuccess(int errorCode, String downloadUrl, String message) {
		TAG.toString();
		String info = "goSuccess errorCode: " + errorCode + " url: " + downloadUrl + " desc: " + message;
		UpgradeInfo result = new UpgradeInfo();
		result.hasUpdate = errorCode != 10000;
		result.downloadUrl = downloadUrl;
		result.message = message;
		if (TextUtils.isEmpty(result.downloadUrl) && result.hasUpdate) {
			onUpgradeFailed(9003);
		} else {
			if (callback != null && !cancelled) {
				callback.onUpgradeResult(result);
			}
		}
	}
}
