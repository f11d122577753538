/*
 * Builds the settings screen: a navigation bar over an inflated settings layout, with a tap-hint
 * overlay on top. Each checkbox and seek bar is first set from SharedPreferences and only then
 * given one of two shared listeners. Those listeners write the new value back, notify the matching
 * controller taken from InstanceCache, and enable or disable dependent controls. Simple switches
 * live in the "QuickSettings" file, while shake and lock clean values live in "lock_clean". onShow
 * registers a broadcast receiver, reads a hint id and initializes the lock clean options; onLayout
 * uses that id to scroll to a section and show the hint; onCleanup undoes the registration.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.shortcut.ShortcutHelper;
import com.ucweb.master.floatwidget.FloatWidgetController;
import com.ucweb.master.main.MainRouter;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.memboost.lockscreen.BoostDaemon;
import com.ucweb.master.memboost.shake.ShakeManager;
import com.ucweb.master.toggle.ToggleNotificationController;
import com.ucweb.master.ui.view.NavigationBar;

import mobi.uclean.R;

public class SettingsPage extends SceneViewBase {
	NavigationBar mNavigationBar;
	private LinearLayout mContentLayout;
	/**
	 * One editor on the "QuickSettings" file, reused by checkedChangeListener for every switch
	 * stored there; each put is followed by commit, which writes synchronously before the handler
	 * goes on.
	 */
	SharedPreferences.Editor mPrefsEditor = PrefsUtils.getPrefs("QuickSettings").edit();
	CheckBox mLockCleanCheckBox;
	CheckBox mLockCleanWhitelistCheckBox;
	CheckBox mLockCleanShowTipsCheckBox;
	TapHintView mTapHintView;
	/**
	 * Hint target read from key 101 of the data map in onShow: -1 means none, 102 points onLayout
	 * at the lock clean section and 103 at the notification toggle.
	 */
	int mTapHintViewId = -1;
	/**
	 * Non-null only between onShow and onCleanup, which lets onShow skip a second registration and
	 * onCleanup skip unregistering a receiver that was never registered.
	 */
	private LockSwitchReceiver mLockSwitchReceiver;
	CheckBox mFloatWidgetCheckBox;
	CheckBox mCheckbox_vibrate;
	CheckBox mShake_cache_checkbox;
	SeekBar mTimeSpaceSeekBar;
	SeekBar mSensitivitySeekBar;
	private CheckBox mSendStatCheckBox;
	TextView mTimeSpaceValue;
	TextView mSensitivityValue;
	private LinearLayout mProcessKeep;
	private LinearLayout mCacheWhite;
	private LinearLayout mFolderWhite;

	CheckBox mJunkNotifyCheckBox;
	CheckBox mLowRamNotifyCheckBox;
	CheckBox mLowSpaceNotifyCheckBox;

	/**
	 * Checkboxes get their stored value before their listener is attached, so building the page
	 * fires no writes or controller calls; tapping the row around a box calls toggle, which goes
	 * through the same listener as tapping the box itself.
	 */
	public SettingsPage(Context context) {
		super(context);
		setFocusableInTouchMode(true);

		// make navigation bar as page top bar
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);

        mNavigationBar = new NavigationBar(context);
        mNavigationBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainRouter router = InstanceCache.getInstance(MainRouter.class);
                // The router gets the first chance to handle back; only when dispatchPending
                // returns false does the page factory go back a page.
                if (!router.dispatchPending()) {
                    InstanceCache.getInstance(PageFactory.class).goBack();
                }
            }
        });
		// The bar height comes from a dimension resource and is cast to int, dropping any fraction
		// of a pixel.
		int barHeight = (int)context.getResources().getDimension(R.dimen.page_top_container_height);
		mContentLayout.addView(mNavigationBar,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
		View v = View.inflate(context, R.layout.settings_layout, null);
		mContentLayout.addView(v);
		mLockCleanCheckBox = (CheckBox) v.findViewById(R.id.Qsettings_lock_clean_checkbox);
		mLockCleanWhitelistCheckBox = (CheckBox) v.findViewById(R.id.Qsettings_lock_clean_whiltelist_checkbox);
		mLockCleanShowTipsCheckBox = (CheckBox) v.findViewById(R.id.Qsettings_lock_clean_showtips_checkbox);
		addView(mContentLayout, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// The hint overlay is added after the content, so it draws above it; it stays hidden until
		// onLayout shows it for hint id 102 or 103.
		mTapHintView = new TapHintView(this, getContext());
		mTapHintView.setVisibility(View.GONE);
		addView(mTapHintView);
		
		// Disable the notification toggle for older OS.
		if (Build.VERSION.SDK_INT < 11) {
			findViewById(R.id.notification_toggle_container).setVisibility(GONE);
			findViewById(R.id.notification_toggle_divider).setVisibility(GONE);
		}

		SharedPreferences sp = PrefsUtils.getPrefs("QuickSettings");

		mFloatWidgetCheckBox = (CheckBox) findViewById(R.id.Qsettings_float_widget_checkbox);
		// Defaults to true when no value has been stored, so the float widget box starts checked.
		mFloatWidgetCheckBox.setChecked(sp.getBoolean("show_float_widget", true));
		mFloatWidgetCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		findViewById(R.id.Qsettings_float_widget_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFloatWidgetCheckBox.toggle();
			}
		});

		mCheckbox_vibrate = (CheckBox) findViewById(R.id.quicksetting_shake_checkbox_vibrate);
		mShake_cache_checkbox = (CheckBox) findViewById(R.id.Qsettings_shake_cache_checkbox);
		mTimeSpaceSeekBar = (SeekBar) findViewById(R.id.quicksetting_shake_seekbar_timespace);
		mSensitivitySeekBar = (SeekBar) findViewById(R.id.quicksetting_shake_seekbar_sensitivity);
		mSendStatCheckBox = (CheckBox)findViewById(R.id.send_stat_toggle_checkbox);
		
		// Shake settings are read from the "lock_clean" preferences file, not from
		// "QuickSettings".
		SharedPreferences sp2 = PrefsUtils.getPrefs("lock_clean");
		boolean shake_cache = sp2.getBoolean("shake_state_cache", false);
		mShake_cache_checkbox.setChecked(shake_cache);
		mShake_cache_checkbox.setOnCheckedChangeListener(checkedChangeListener);

		// With shake cleaning off, its dependent controls start disabled; checkedChangeListener
		// turns them back on when the shake box is checked.
		if (!shake_cache) {
			mCheckbox_vibrate.setEnabled(false);
			mTimeSpaceSeekBar.setEnabled(false);
			mSensitivitySeekBar.setEnabled(false);
		}

		findViewById(R.id.settings_shake_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShake_cache_checkbox.toggle();
			}
		});

		mCheckbox_vibrate.setChecked(sp2.getBoolean("shake_checkbox_vibrate", true));
		mCheckbox_vibrate.setOnCheckedChangeListener(checkedChangeListener);

		findViewById(R.id.settings_shake_vibration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCheckbox_vibrate.toggle();
			}
		});

		mTimeSpaceValue = (TextView) findViewById(R.id.quicksetting_shake_seekbar_timespace_value);
		mSensitivityValue = (TextView) findViewById(R.id.quicksetting_shake_seekbar_sensitivity_value);

		// Stored progress values index BackupConfig arrays below, so each must stay within both
		// the seek bar range and the array length; defaults are 1 for time space and 2 for
		// sensitivity. The listener is attached after setProgress, so this restore does not write
		// back or call ShakeManager.
		mTimeSpaceSeekBar.setProgress(sp2.getInt("shake_seekbar_timespace", 1));
		mSensitivitySeekBar.setProgress(sp2.getInt("seekbar_sensitivity", 2));
		mTimeSpaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mSensitivitySeekBar.setOnSeekBarChangeListener(seekBarListener);

		// The labels are filled here because setProgress ran before the listener existed; with
		// nothing stored, the time space label shows formatDuration of retryIntervals[1] and the
		// sensitivity label shows pollIntervals[2] as plain text.
		mTimeSpaceValue.setText(formatDuration(BackupConfig.retryIntervals[sp2.getInt("shake_seekbar_timespace", 1)]));
		mSensitivityValue.setText(BackupConfig.pollIntervals[sp2.getInt("seekbar_sensitivity", 2)] + "");
		TextView addWidget = ((TextView) findViewById(R.id.Qsettings_add_widget));
		addWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates the shortcut through ShortcutHelper and confirms with a short toast.
				ShortcutHelper.createShortcut();
				Toast.makeText(getContext(), R.string.settings_shortcut_create, Toast.LENGTH_SHORT).show();
			}

		});
		mProcessKeep = (LinearLayout) findViewById(R.id.Qsettings_keep_list);
		mCacheWhite = (LinearLayout) findViewById(R.id.Qsettings_cachewhite_list);
		mFolderWhite = (LinearLayout) findViewById(R.id.Qsettings_folder_white_list);

		// Each of these rows opens another page in MainScene through PageFactory, picked by the
		// number passed to showPage; setProcessKeepClickListener and setCacheKeepClickListener can
		// replace the first two handlers.
		mProcessKeep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 8);
			}
		});
		mCacheWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 9);
			}
		});
		mFolderWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 16);
			}
		});
		// ---------------------------------------------------
		mJunkNotifyCheckBox = (CheckBox) findViewById(R.id.Qsettings_junk_reminder_checkbox);
		mJunkNotifyCheckBox.setChecked(sp.getBoolean("setting_junk_notify", true));
		mJunkNotifyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// Anonymous statistics default to on; the box was found earlier but is wired here with the
		// other QuickSettings switches.
		mSendStatCheckBox.setChecked(sp.getBoolean("setting_anonymous_statistics", true));
		mSendStatCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// ---------------------------------------------------
		mLowRamNotifyCheckBox = (CheckBox) findViewById(R.id.Qsettings_ram_reminder_checkbox);
		mLowRamNotifyCheckBox.setChecked(sp.getBoolean("setting_low_ram_notify", true));
		mLowRamNotifyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// ---------------------------------------------------
		mLowSpaceNotifyCheckBox = (CheckBox) findViewById(R.id.Qsettings_space_reminder_checkbox);
		mLowSpaceNotifyCheckBox.setChecked(sp.getBoolean("setting_low_space_notify", true));
		mLowSpaceNotifyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// ---------------------------------------------------
		final CheckBox obsolete_apks_checkbox =
			(CheckBox) findViewById(R.id.settings_obsolete_apks_checkbox);
		obsolete_apks_checkbox.setChecked(
				sp.getBoolean("setting_obsolete_apks", true));
		obsolete_apks_checkbox.setOnCheckedChangeListener(checkedChangeListener);
						// ---------------------------------------------------
				final CheckBox notification_toggle_checkbox =
			(CheckBox) findViewById(R.id.notification_toggle_checkbox);
		// Unlike the other QuickSettings switches, the notification toggle defaults to off. On SDK
		// levels below 11 its row is hidden, but the box is still restored and wired.
		notification_toggle_checkbox.setChecked(
				sp.getBoolean("setting_notification_toggle", false));
		notification_toggle_checkbox.setOnCheckedChangeListener(checkedChangeListener);

		findViewById(R.id.settings_junk_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mJunkNotifyCheckBox.toggle();
			}
		});
		findViewById(R.id.settings_ram_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLowRamNotifyCheckBox.toggle();
			}
		});
		findViewById(R.id.settings_space_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLowSpaceNotifyCheckBox.toggle();
			}
		});
		findViewById(R.id.settings_obsolete_apks).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						obsolete_apks_checkbox.toggle();
					}
				});
		findViewById(R.id.notification_toggle_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notification_toggle_checkbox.toggle();
					}
		});
		// Tapping the statistics text opens another page rather than toggling the box.
		findViewById(R.id.send_stat_text).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 25);}
			}
		);

		// The title and colors come from resources: the page body is white while the navigation
		// bar uses the page background color.
		Resources resources = getResources();
		mNavigationBar.setTitle(resources.getString(R.string.menu_setting));
		resources = getResources();
		setBackgroundColor(resources.getColor(R.color.white));
		mNavigationBar.setBackgroundColor(resources.getColor(R.color.page_background));
	}

	/**
	 * Replaces the handler the constructor set on the process keep row, so its default page
	 * navigation no longer runs.
	 */
	public void setProcessKeepClickListener(View.OnClickListener listener) {
		mProcessKeep.setOnClickListener(listener);
	}

	/**
	 * Replaces the handler the constructor set on the cache white list row, in the same way.
	 */
	public void setCacheKeepClickListener(View.OnClickListener listener) {
		mCacheWhite.setOnClickListener(listener);
	}

	/**
	 * Initialize status for toggles and buttons of lock clean options.
	 */
	final void initLockCleanOptions() {
		// Runs from onShow on every show with init false. On a later call the main box already has
		// its listener, so a stored value that differs from the box runs the lock clean case of
		// checkedChangeListener.
		boolean enable = PrefsUtils.getBoolean("lock_clean", "lock_clean_enable", false);
		mLockCleanCheckBox.setChecked(enable);
		mLockCleanCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		mLockCleanWhitelistCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		mLockCleanShowTipsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// While lock clean is off, the whitelist and show-tips boxes are disabled so they cannot
		// be toggled; checking the main box enables them again.
		if (!enable) {
			mLockCleanWhitelistCheckBox.setEnabled(false);
			mLockCleanShowTipsCheckBox.setEnabled(false);
		} else {
			// The whitelist and show-tips listeners are already attached here. If the stored value
			// differs from the box, restoring it writes the value back through putBoolean and
			// logs it. When lock clean is off, these two boxes keep their current state and are
			// only disabled.
			mLockCleanWhitelistCheckBox.setChecked(
					PrefsUtils.getBoolean("lock_clean", "lock_clean_whitelist", false));
			mLockCleanShowTipsCheckBox.setChecked(
					PrefsUtils.getBoolean("lock_clean", "lock_clean_showtips", false));
		}

		// Row taps toggle the matching box, which routes the change through checkedChangeListener.
		findViewById(R.id.settings_lock_clean_enable_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLockCleanCheckBox.toggle();
					}
				});
		findViewById(R.id.settings_lock_clean_whitelist_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLockCleanWhitelistCheckBox.toggle();
					}
				});
		findViewById(R.id.settings_lock_clean_showtips_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLockCleanShowTipsCheckBox.toggle();
					}
				});
	}

	/**
	 * Both seek bars share this listener and are told apart by view id. Only progress changes do
	 * work: each is committed to "lock_clean" at once, not just when the drag ends, and fromUser
	 * is not checked, so a programmatic setProgress also writes.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.quicksetting_shake_seekbar_timespace:
					{
						SharedPreferences.Editor tEditor = PrefsUtils.getPrefs("lock_clean").edit();
						tEditor.putInt("shake_seekbar_timespace", progress).commit();
						// The progress indexes the array directly: progress 2 shows formatDuration
						// of retryIntervals[2].
						mTimeSpaceValue.setText(formatDuration(BackupConfig.retryIntervals[progress]));
						ShakeManager shakeManager = InstanceCache.getInstance(ShakeManager.class);
						// ShakeManager is asked to ensureProcess after each committed change, as
						// in the vibrate case of checkedChangeListener.
						shakeManager.ensureProcess();
						break;
					}
				case R.id.quicksetting_shake_seekbar_sensitivity:
					{
						SharedPreferences.Editor tEditor = PrefsUtils.getPrefs("lock_clean").edit();
						tEditor.putInt("seekbar_sensitivity", progress).commit();
						mSensitivityValue.setText(BackupConfig.pollIntervals[progress] + "");
						ShakeManager shakeManager = InstanceCache.getInstance(ShakeManager.class);
						shakeManager.ensureProcess();
						break;
					}
			}
		}
	};

	/**
	 * One handler for every checkbox on the page, chosen by view id; each case stores the new
	 * state and may notify a controller or adjust dependent controls. m_ShakeManager is only
	 * assigned in the two shake cases.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ShakeManager m_ShakeManager = null;

			switch (buttonView.getId()) {
				case R.id.Qsettings_float_widget_checkbox:
					// The preference is committed before FloatWidgetController is told to enable
					// or disable the widget.
					mPrefsEditor.putBoolean("show_float_widget", isChecked).commit();
					InstanceCache.getInstance(FloatWidgetController.class).setWidgetEnabled(isChecked);
					break;
				case R.id.quicksetting_shake_checkbox_vibrate:
					SharedPreferences sp =
						 PrefsUtils.getPrefs("lock_clean");
					SharedPreferences.Editor tEditor = sp.edit();
					tEditor.putBoolean("shake_checkbox_vibrate", isChecked).commit();

					m_ShakeManager = InstanceCache.getInstance(ShakeManager.class);
					m_ShakeManager.ensureProcess();
					break;
				case R.id.Qsettings_shake_cache_checkbox:
					// sp and tEditor were declared in the vibrate case; Java switch scoping lets
					// this case reuse them by assignment.
					sp = PrefsUtils.getPrefs("lock_clean");
					tEditor = sp.edit();
					tEditor.putBoolean("shake_state_cache", isChecked).commit();

					m_ShakeManager = InstanceCache.getInstance(ShakeManager.class);
					// Besides enabling or disabling ShakeManager, the dependent controls follow
					// the box, matching the rule the constructor applies at start-up.
					m_ShakeManager.setEnabled(isChecked);
					if (isChecked) {
						mCheckbox_vibrate.setEnabled(true);
						mTimeSpaceSeekBar.setEnabled(true);
						mSensitivitySeekBar.setEnabled(true);
					} else {
						mCheckbox_vibrate.setEnabled(false);
						mTimeSpaceSeekBar.setEnabled(false);
						mSensitivitySeekBar.setEnabled(false);
					}
					break;
				case R.id.Qsettings_junk_reminder_checkbox:
					// Both branches store the same value isChecked would give; the ram and space
					// cases below do the same.
					if (isChecked) {
						mPrefsEditor.putBoolean("setting_junk_notify", true).commit();
					} else {
						mPrefsEditor.putBoolean("setting_junk_notify", false).commit();
					}
					break;
				case R.id.send_stat_toggle_checkbox:
					mPrefsEditor.putBoolean("setting_anonymous_statistics", isChecked).commit();
					// The statistics choice is stored and also passed to Log2.setEnabledAlt.
					Log2.setEnabledAlt(isChecked);
					break;
				case R.id.Qsettings_ram_reminder_checkbox:
					if (isChecked) {
						mPrefsEditor.putBoolean("setting_low_ram_notify", true).commit();
					} else {
						mPrefsEditor.putBoolean("setting_low_ram_notify", false).commit();
					}
					break;
				case R.id.Qsettings_space_reminder_checkbox:
					if (isChecked) {
						mPrefsEditor.putBoolean("setting_low_space_notify", true).commit();
					} else {
						mPrefsEditor.putBoolean("setting_low_space_notify", false).commit();
					}
					break;
				case R.id.settings_obsolete_apks_checkbox:
					// The event is logged with "on" or "off" before the value is stored.
					Log2.logEventWithArgs("DialogClean.info", "setting", isChecked?"on":"off");
					mPrefsEditor.putBoolean("setting_obsolete_apks",
							isChecked).commit();
					break;
				case R.id.notification_toggle_checkbox:
					Log2.logEventWithArgs("Notification.info", "Click", isChecked?"SettingOn":"SettingOff");
					mPrefsEditor.putBoolean("setting_notification_toggle",
							isChecked).commit();
					// Shows or hides the toggle notification straight away, besides storing the
					// choice.
					if (isChecked) {
						InstanceCache.getInstance(ToggleNotificationController.class).show();
					} else {
						InstanceCache.getInstance(ToggleNotificationController.class).hide();
					}
					break;
				case R.id.Qsettings_lock_clean_checkbox:
					// A separate editor on "lock_clean" batches the enable, tried, whitelist and
					// show-tips values into one commit at the end of this case.
					SharedPreferences.Editor editor = PrefsUtils.getPrefs("lock_clean").edit();
					editor.putBoolean("lock_clean_enable", isChecked);
					// The tried flag is only ever set to true; switching lock clean off leaves it
					// as it was.
					if (isChecked) editor.putBoolean("lock_clean_tried", true);

					// BoostDaemon receives the new lock clean state through setScreenOn.
					InstanceCache.getInstance(BoostDaemon.class).setScreenOn(isChecked);

					mLockCleanWhitelistCheckBox.setEnabled(isChecked);
					mLockCleanShowTipsCheckBox.setEnabled(isChecked);
					// These setChecked calls fire this same listener for the two child boxes.
					// Their cases write and log through putBoolean before the commit below, which
					// then stores the same values, so the final state agrees.
					mLockCleanWhitelistCheckBox.setChecked(isChecked);
					mLockCleanShowTipsCheckBox.setChecked(isChecked);
					editor.putBoolean("lock_clean_whitelist", isChecked);
					editor.putBoolean("lock_clean_showtips", isChecked);
					editor.commit();

					// 102: page was opened to point at the lock clean option
					if (mTapHintViewId == 102) {
						Log2.logEventWithArgs("LockScreen.Info", "LockScreen.Guide", "tryturnon");
					}

					// LockScreen.UV is logged on every change of the main box, on or off, while
					// the guide event also needs hint id 102.
					Log2.logEvent("LockScreen.UV");
					break;
				case R.id.Qsettings_lock_clean_whiltelist_checkbox:
					// Each child box writes its own key at once through PrefsUtils and logs on or
					// off.
					PrefsUtils.putBoolean("lock_clean", "lock_clean_whitelist", isChecked);
					Log2.logEventWithArgs("LockScreen.Info", "LockScreen.IgnoreList", (isChecked ? "on" : "off"));
					break;
				case R.id.Qsettings_lock_clean_showtips_checkbox:
					PrefsUtils.putBoolean("lock_clean", "lock_clean_showtips", isChecked);
					Log2.logEventWithArgs("LockScreen.Info", "LockScreen.ClearResult", (isChecked ? "on" : "off"));
					break;
			}
		}
	};

	/**
	 * @param progress duration in seconds
	 * @return string presentation for the duration, if it is less than 1 min (like 45s)
	 * 		   or at least 1 min (like 1m)
	 */
	public final String formatDuration(int progress) {
		// Values below 60 print as seconds: 45 gives "45" followed by the seconds string.
		if (progress < 60) {
			return (progress + getResources().getString(R.string.settings_date_s));
		}
		// Integer division truncates: 150 gives 2 followed by the minutes string, and 90 gives 1.
		return ((progress / 60) + getResources().getString(R.string.settings_date_m));
	}

	@ Override
	public final void onShow(boolean init, PooledMap dataMap) {
		// Register receiver for lock clean switch broadcasts, also when a sub-page pops back here:
		// onCleanup unregistered it when that page was pushed.
		if (mLockSwitchReceiver == null) {
			mLockSwitchReceiver = new LockSwitchReceiver(this);
			IntentFilter intentFilter = new IntentFilter("com.ucweb.master.lock_clean_switch");
			// The receiver is registered and unregistered on the application context, and only
			// broadcasts with the action "com.ucweb.master.lock_clean_switch" reach it.
			getContext().getApplicationContext().registerReceiver(mLockSwitchReceiver, intentFilter);
		}
		// The hint id is reset before the data map is read, so a show without key 101 clears any
		// hint id from an earlier show; the lock clean options are only initialized when init is
		// false.
		if (!init) {
			mTapHintViewId = -1;
			if (dataMap != null) {
				Object arg = dataMap.get(101);
				if (arg != null) {
					// The value under key 101 is cast to Integer, so a value of another type would
					// throw ClassCastException.
					mTapHintViewId = (Integer) arg;
				}
			}
			
			initLockCleanOptions();
		}
	}

	@ Override
	public final void onCleanup() {
		// The hint is hidden here; onLayout shows it again only for id 102 or 103.
		if (mTapHintView != null) {
			mTapHintView.setVisibility(View.GONE);
		}
		// Unregister receiver for lock clean switch broadcasts.
		if (mLockSwitchReceiver != null) {
			getContext().getApplicationContext().unregisterReceiver(mLockSwitchReceiver);
			// Clearing the field lets the next onShow register a fresh receiver.
			mLockSwitchReceiver = null;
		}
	}

	@ Override
	protected void onLayout(boolean c, int l, int t, int r, int b) {
		super.onLayout(c, l, t, r, b);
		// Child tops are only valid after super.onLayout, so scrolling to a section happens here;
		// other ids, including -1, do nothing.
		switch (mTapHintViewId) {
			case 102: {
				int top_pos = findViewById(R.id.settings_lock_clean_container).getTop();
				ScrollView scrollView = ((ScrollView) findViewById(R.id.Qsettings_scroll_container));
				scrollView.scrollTo(0, top_pos);
				// Showing the hint is posted to the main looper so it runs after this layout pass
				// rather than inside it.
				MainLooperScheduler.post(new Runnable() {
					@ Override
					public void run() {
						mTapHintView.setVisibility(View.VISIBLE);
						mTapHintView.updateTapPosition(mLockCleanCheckBox);
					}
				});
				break;
			}
			case 103: {
				// Same steps as id 102, but for the notification toggle row and its checkbox.
				int top_pos = findViewById(R.id.notification_toggle_container).getTop();
				ScrollView scrollFrame = (ScrollView) findViewById(R.id.Qsettings_scroll_container);
				scrollFrame.scrollTo(0, top_pos);
				MainLooperScheduler.post(new Runnable() {
					@ Override
					public void run() {
						mTapHintView.setVisibility(View.VISIBLE);
						mTapHintView.updateTapPosition(
								findViewById(R.id.notification_toggle_checkbox));
					}
				});
				break;
			}
		}
	}
}
