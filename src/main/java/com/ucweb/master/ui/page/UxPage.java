/*
 * Shows a full-screen consent page. It has a title bar, a WebView that loads a bundled HTML asset,
 * a checkbox row for joining an anonymous statistics program, and an OK button. Every change to
 * the checkbox is written at once to the QuickSettings preference setting_anonymous_statistics.
 * The OK button reports onPageShow to the listener. The back key first steps back through the
 * WebView history, and only when no history is left does it report onPageHide. A null listener
 * means those reports are skipped.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.PageButton;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class UxPage extends FrameLayout{
	static final String TAG = UxPage.class.getSimpleName();
	UcCheckBox checkBox;
	PageVisibilityListener callback;
	private Context context;
	// 容器: 内容
	private LinearLayout  contentLayout;
	// 标题条
	private TextView titleView;
	// 内容显示区
	private WebView webView;
	// 参加提示
	private TextView  descriptionView;
	// 底部OK按钮
	private PageButton okButton;

	public UxPage(Context context, PageVisibilityListener callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		// The page must be able to take focus, even in touch mode, so that back-key events reach
		// dispatchKeyEventPreIme.
		setFocusable(true);
		setFocusableInTouchMode(true);

		contentLayout = new LinearLayout(this.context);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(this.context);
		webView   = new WebView(this.context);
		// Loading each link in this same WebView and returning true keeps navigation inside the
		// page. The back key then walks that history.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				return true;
			} 
		});

		LinearLayout.LayoutParams lp ;
		webView.setPadding(0, DensityUtil.dp(10), 0, 0);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dp(40));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.addView(titleView, lp);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				0);
		// Zero height with weight 1 gives the WebView all the height left after the title, the
		// prompt row and the button.
		lp.weight = 1;
		contentLayout.addView(this.webView, lp);

		checkBox = new UcCheckBox(this.context);
		// The checkbox is checked before its listener is attached, so this initial state is not
		// written to preferences.
		checkBox.setChecked(true);
		
		descriptionView = new TextView(this.context);
		descriptionView.setSingleLine(true);
		descriptionView.setEllipsize(TruncateAt.END);

		LinearLayout promptLayout = new LinearLayout(this.context);
		promptLayout.setOrientation(LinearLayout.HORIZONTAL);
		promptLayout.setBackgroundColor(0xFFF0F0F0);
		promptLayout.setPadding(DensityUtil.dp(24), 0, 0, 0);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		promptLayout.addView(this.checkBox, lp);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DensityUtil.dp(5);
		promptLayout.addView(this.descriptionView, lp);

		// The prompt row has a fixed 35 dp height, and the OK button below it wraps its content.
		contentLayout.addView(promptLayout, LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dp(35));

		this.okButton = new PageButton(this.context);
		contentLayout.addView(this.okButton, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		///////////////////////////////////UI/////////////////////////////
		Resources res = getResources();
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(DensityUtil.dp(20), 0, 0, 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.page_top_text_size));
		titleView.setTextColor(res.getColor(R.color.white));
		titleView.setBackgroundColor(res.getColor(R.color.page_background));

		final Resources main = this.context.getResources();
		/////////////////////////////////////事件/////////////////////////
		this.contentLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkBox.toggle();
			}
		});
		
		checkBox.setOnCheckStateChangedListener(new CheckBoxListener(){
			@Override
			public void onCheckedChanged(UcCheckBox view, boolean isChecked) {
				PrefsUtils.putBoolean("QuickSettings", "setting_anonymous_statistics", isChecked);
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onPageShow();
				}
			} 
		});
		/////////////////////////////////////////数据//////////////////////////
		titleView.setText(main.getString(R.string.ux_program));
		descriptionView.setText(main.getString(R.string.join_ux_program));
		okButton.setText(main.getString(R.string.ok_and_continue));
		webView.loadUrl("file:///android_asset/www/privacy_claim.html");
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEventPreIme(event);
		}
		// Only ACTION_DOWN acts, so one back press moves back exactly one step.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (callback != null) {
				callback.onPageHide();
			}
		}
		// Every back key event is reported as handled, including back key-up.
		return true;
	}
}
