/*
 * Offers to clean up the leftover files of an app that was just installed or uninstalled, using
 * the file list, size, name, icon and flags passed in the launching intent. onCreate builds one
 * CustomDialog whose message highlights the formatted size and app name, and adds a link row to
 * MainActivity when an uninstall left media behind. Cancel, back and the dialog's cancel listener
 * all finish the activity. The clean button checks root access, deletes the listed files, then
 * shows a toast with the size and finishes. Every button press logs an analytics event, and
 * onStart/onStop bracket a logging session.
 */
package com.ucweb.master.appmanager.residual;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import java.util.ArrayList;

import mobi.uclean.R;

public class ClearResidualActivity
		extends Activity {
	/**
	 * Paths to delete; null when the extra is absent, which the clean button treats like an empty
	 * list.
	 */
	ArrayList<String> files;

	/**
	 * Reported size from the intent, defaulting to 0; shown in the tip and again in the final
	 * toast, not recomputed after deletion.
	 */
	long junkSize;

	private String appName;

	boolean uninstall = false;

	private byte[] appIcon = null;

	boolean containsMedia = false;

	/**
	 * Built once, on first need, and reused if onCreate runs again on the same instance.
	 */
	private View mediaView;

	@Override
	protected void onCreate(final Bundle extras) {
		super.onCreate(extras);
		final Intent intent = getIntent();
		files = intent.getStringArrayListExtra("files");
		junkSize = intent.getLongExtra("junksize", 0);
		appName = intent.getStringExtra("appname");
		// Normalized to "" so the replace, indexOf and length calls below never see null.
		appName = appName == null ? "" : appName;
		uninstall = intent.getBooleanExtra("uninstall", false);
		appIcon = intent.getByteArrayExtra("appicon");
		containsMedia = intent.getBooleanExtra("containsmedia", false);
		final DefaultTheme defaultTheme = DefaultTheme.INSTANCE;
		ThemeManager.getTheme().applyTheme(defaultTheme);
		final String clearSizeText = SizeFormatter.formatSize(junkSize, true);
		StringUtils.nullToEmpty(appName);
		StringUtils.nullToEmpty(clearSizeText);
		Drawable iconDrawable = null;
		// Without icon bytes the dialog falls back to a themed drawable.
		if (appIcon != null) {
			iconDrawable = new BitmapDrawable(BitmapUtils.decodeBytes(appIcon));
		}
		final CustomDialog dialog = new CustomDialog(this);
		dialog.showTitle();
		final String rawClearTips =
			this.uninstall ? this.getString(R.string.remainfile_clear_tips) : this
				.getString(R.string.install_clear_tips);
		// The size is substituted before the name, and both tip templates are expected to carry
		// both placeholders.
		final String finalClearTips = rawClearTips.replace("$CLEAR_SIZE$", clearSizeText);
		final String finalTips = finalClearTips.replace("$APP_NAME$", appName);
		// These are the first occurrences of each substituted text, so if the name happened to
		// contain the size text earlier, the size highlight would land inside the name.
		final int clearSizePos = finalTips.indexOf(clearSizeText);
		final int appNamePos = finalTips.indexOf(appName);
		dialog.setIcon(iconDrawable == null ? ThemeManager.getTheme().getDrawable(1607638055) : iconDrawable);
		final SpannableStringBuilder spannable = new SpannableStringBuilder(finalTips);
		spannable.setSpan(new ForegroundColorSpan(-10708252), clearSizePos, clearSizePos + clearSizeText.length(),
			33);
		spannable.setSpan(new ForegroundColorSpan(-10708252), appNamePos, appNamePos + appName.length(), 33);
		// The media row is offered only after an uninstall that left media files.
		if (this.uninstall && this.containsMedia) {
			if (this.mediaView == null) {
				final Resources res = this.getResources();
				final LinearLayout container = new LinearLayout(this);
				container.setOrientation(1);
				final View bar = new View(this);
				final LinearLayout.LayoutParams param =
					new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(1.0f));
				param.bottomMargin = DensityUtil.dpToPx(4.0f);
				bar.setLayoutParams(param);
				bar.setBackgroundColor(res.getColor(R.color.divider_bg));
				final TextView remainMediaFileTips = new TextView(this);
				remainMediaFileTips.setGravity(16);
				remainMediaFileTips.setTextSize(0, DensityUtil.spToPx(16.0f));
				remainMediaFileTips.setTextColor(-6316129);
				remainMediaFileTips.setText(res.getString(R.string.remain_media_file_tips));
				remainMediaFileTips.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1.0f));
				final ProImageView indicator = new ProImageView(this);
				indicator.applyStyle();
				indicator.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(18.0f),
					DensityUtil.dpToPx(18.0f)));
				indicator.setDrawable(res.getDrawable(R.drawable.right_indicator));
				final LinearLayout indicate = new LinearLayout(this);
				indicate.setGravity(16);
				container.addView(bar);
				indicate.addView(remainMediaFileTips);
				indicate.addView(indicator);
				container.addView(indicate, new LinearLayout.LayoutParams(-1, -2));
				// the whole row handles the click instead of its children
				container.setDescendantFocusability(393216);
				// Logs the "advanced" choice, opens MainActivity with fixed entry extras in a new
				// task, and finishes this activity.
				container.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						Log2.logEventWithArgs("DialogClean.info", "ApkUninstall.info", "advanced");
						final Intent intent = new Intent(AppContext.getAppContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("entry_id", 5);
						intent.putExtra("entry_from", 3);
						ClearResidualActivity.this.startActivity(intent);
						ClearResidualActivity.this.finish();
					}
				});
				this.mediaView = container;
			}
			final View mediaView = this.mediaView;
			dialog.addBottomView(mediaView);
		}
		dialog.setMessage(spannable);
		dialog.disableCancel();
		dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
			public void onClick(final View v) {
				// Event id from the flags: uninstall with media gives "ApkUninstall.info",
				// uninstall without media gives "ApkUninstall", install gives "ApkInstall"; the
				// clean button uses the same mapping.
				String buttonId = null;
				if (ClearResidualActivity.this.uninstall) {
					if (ClearResidualActivity.this.containsMedia) {
						buttonId = "ApkUninstall.info";
					} else {
						buttonId = "ApkUninstall";
					}
				} else {
					buttonId = "ApkInstall";
				}
				Log2.logEventWithArgs("DialogClean.info", buttonId, "cancel".toString());
				dialog.dismiss();
				ClearResidualActivity.this.finish();
			}
		});
		dialog.setRightButton(R.string.quick_clear_button, new View.OnClickListener() {
			public void onClick(final View v) {
				String buttonId = null;
				if (ClearResidualActivity.this.uninstall) {
					if (ClearResidualActivity.this.containsMedia) {
						buttonId = "ApkUninstall.info";
					} else {
						buttonId = "ApkUninstall";
					}
				} else {
					buttonId = "ApkInstall";
				}
				Log2.logEventWithArgs("DialogClean.info", buttonId, "clean".toString());
				// With no files there is nothing to delete, so the root check is skipped and the
				// result is shown at once.
				if (ClearResidualActivity.this.files != null && !ClearResidualActivity.this.files.isEmpty()) {
					// The root check reports through a Consumer whose result is cast to Boolean;
					// that one flag is passed for both boolean parameters of the delete call.
					RootChecker.checkRootAccess(new Consumer() {
						@Override
						public void accept(final Object result) {
							final Boolean haveRoot = (Boolean) result;
							FileUtils.confirmAndDeleteAll(ClearResidualActivity.this.files, haveRoot.booleanValue(),
								haveRoot.booleanValue(),
								new Runnable() {
									@Override
									public void run() {
										showResultAndFinish();
									}
								});
						}
					});
				} else {
					showResultAndFinish();
				}
			}

			// Can be reached from the deletion callback, so the toast, dismiss and finish are
			// posted to the UI thread rather than run directly.
			void showResultAndFinish() {
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Toast
							.makeText(
								ClearResidualActivity.this,
								ClearResidualActivity.this.getString(
									R.string.clear_end_tips).replace("$CLEAR_SIZE$",
									SizeFormatter.formatSize(
										ClearResidualActivity.this.junkSize, true)), 0)
							.show();
						dialog.dismiss();
						ClearResidualActivity.this.finish();
					}
				};
				ClearResidualActivity.this.runOnUiThread(runnable);
			}
		});
		// Any cancel of the dialog closes the activity, so it never stays open behind a dismissed
		// dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface cancelledDialog) {
				ClearResidualActivity.this.finish();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(final DialogInterface keyDialog, final int keyCode, final KeyEvent event) {
				// Back dismisses and finishes explicitly and returns true to consume the key;
				// other keys fall through to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					ClearResidualActivity.this.finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with endSession in onStop; the "remainfile.clean" event is logged on every start,
		// including returns to the foreground.
		Log2.startSession(this);
		Log2.logEvent("remainfile.clean");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log2.endSession(this);
	}
}
