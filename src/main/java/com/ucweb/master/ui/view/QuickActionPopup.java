/*
 * Shows a popup next to an anchor view with a vertical list of ActionItem rows. show rebuilds the
 * rows from the item list and measures them. It places the popup above or below the anchor,
 * whichever has more room, and then plays an opening animation on the content layout. hide runs
 * that animation in reverse; its listener dismisses the window when a reversed run ends. Outside
 * touches, delivered through TouchFrameLayout, and the back key both route to hide.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.master.model.ActionItem;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.view.ProImageView;

import java.util.ArrayList;

import mobi.uclean.R;

/**
 * QuickActionPopup The QuickActionPopup class displays a popup view with a
 * vertical list of actions or options.
 **/
public final class QuickActionPopup extends PopupWindow {

	private final View anchor;
	private final WindowManager windowManager;
	private final LayoutInflater inflater;

	private final FrameLayout rootFrame;
	private final LinearLayout contentLayout;

	/**
	 * Items become views only inside show, so items added later appear on the next show.
	 */
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();

	private AnimatorSet animator;

	public QuickActionPopup(View anchorr) {
		super(anchorr.getContext());

		Context context = anchorr.getContext();

		anchor = anchorr;
		// Used only to read the screen size during positioning.
		windowManager = (WindowManager) AppContext.getSystemService(Context.WINDOW_SERVICE);
		inflater = LayoutInflater.from(anchorr.getContext());

		// Before normal dispatch, this frame hands each touch to touchListener.
		rootFrame = new TouchFrameLayout(this, context);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		Drawable background = context.getResources().getDrawable(R.drawable.quickaction2_popup);
		contentLayout.setBackgroundDrawable(background);
		contentLayout.setPadding(0, 0, 0, 0);
		rootFrame.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootFrame);

		// The root frame is focusable in touch mode so it can receive the back key through
		// keyListener.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);

		contentLayout.setFocusable(false);
		contentLayout.setFocusableInTouchMode(false);
		rootFrame.setFocusable(true);
		rootFrame.setFocusableInTouchMode(true);

		setBackgroundDrawable(null);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		rootFrame.setOnKeyListener(keyListener);
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addItem(ActionItem action) {
		items.add(action);
	}

	public void show() {
		// A repeated show while the animation is playing is ignored.
		if (null != animator && animator.isPlaying()) {
			return;
		}

		if (contentLayout == null) {
			throw new IllegalStateException("content view should not be null.");
		}
		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),	location[1] + anchor.getHeight());

		// Rows are rebuilt before measuring so the size matches the current items.
		rebuildContent();

		rootFrame.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootHeight = rootFrame.getMeasuredHeight();
		final int rootWidth = rootFrame.getMeasuredWidth();

		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int showPositionX = anchorRect.left;
		int showPositionY;

		// automatically get X coord of popup (top left)
		boolean onTop = (anchorRect.top > screenHeight - anchorRect.bottom);
		final int anchorWidth = anchor.getWidth();

		// On overflow, the popup's right edge moves to the anchor's centre; for example left 900,
		// anchor width 100, popup width 300 and screen width 1080 give x = 900 - 250 = 650. If
		// instead the anchor is wider than the popup, the popup is centred on the anchor.
		if (showPositionX + rootWidth > screenWidth) {
			showPositionX = showPositionX  - (rootWidth - anchorWidth / 2);
		} else if (anchorWidth > rootWidth){
			showPositionX = anchorRect.centerX() - rootWidth/ 2;
		}

		if (onTop) {
			// When the popup is taller than the space above, it is pinned 15 px from the top;
			// otherwise its bottom meets the anchor top, for example 1500 - 400 = 1100.
			showPositionY = (rootHeight > anchorRect.top) ? 15 : anchorRect.top - rootHeight;
		} else {
			showPositionY = anchorRect.bottom;
		}

		showAtLocation(anchor, Gravity.NO_GRAVITY, showPositionX, showPositionY);

		final int anchorCenterX = anchorRect.centerX();
		// Built once on the first show and reused afterwards; its listener is the only place in
		// this class that calls dismiss.
		if (null == animator) {
			animator = AnimatorSet.of(new Transition[] {
					  TransitionSet.createWithType(6).setStartTarget(0).setEndTarget(1)
					, TransitionSet.createWithType(12).setStartTarget(0).setEndTarget(1)})
			.setRepeatCount(200)
			.setValues(new Object[] { contentLayout })
			.setSpeedTwice()
			.applyInterpolator(Easings.easeOutPower(1.0F))
			.setListener(new TransitionListener() {
				@Override
				public void onEnd(Transition trasition, boolean isStart) {
					if (trasition.isReverse()) {
						dismiss();
					}
				}
			});
		} 

		// Values on the content layout follow the placement: elevation 1 above the anchor and 0
		// below it, and translationZ 0, 0.5 or 1 for an anchor centre in the left quarter, the
		// middle or the right quarter; for example with screen width 1080, centre 200 gives 0 and
		// centre 900 gives 1.
		ViewPropertyProxy.getProxy(contentLayout).setElevation(onTop ? 1 : 0);
		if (anchorCenterX <= screenWidth / 4) {
			ViewPropertyProxy.getProxy(contentLayout).setTranslationZ(0);
		} else if (anchorCenterX >= (screenWidth / 4) * 3) {
			ViewPropertyProxy.getProxy(contentLayout).setTranslationZ(1);
		} else {
			ViewPropertyProxy.getProxy(contentLayout).setTranslationZ(0.5f);
		}

		animator.setAutoReverse(false).disableChildren();
	}

	/**
	 * Requires at least one earlier show, since animator is null until show creates it.
	 */
	public void hide() {
		animator.setAutoReverse(true).reverseChildren();
	}

	/**
	 * Inflates one row per item. A null icon hides the image, null or empty text is shown as
	 * blank, and the last row hides its divider.
	 */
	private void rebuildContent() {
		contentLayout.removeAllViews();

		final int size = items.size();

		for (int i = 0; i < size; i++) {
			ActionItem action = items.get(i);

			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.quickaction2_item, null);
			ProImageView imageView = (ProImageView) linearLayout.findViewById(R.id.quickaction2_icon);
			Drawable icon = action.getIcon();
			imageView.setImage(icon);
			imageView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
			TextView textView = (TextView) linearLayout.findViewById(R.id.quickaction2_title);
			String str = action.getText();
			if (TextUtils.isEmpty(str)) {
				str = "";
			}
			textView.setText(str);
			textView.setTextColor(action.getTextColor());
			linearLayout.setOnClickListener(action.getClickListener());
			ViewHelper.setBackgroundKeepPadding(linearLayout, ViewHelper.createTransparentDrawable());
			ImageView devider = (ImageView)linearLayout.findViewById(R.id.quickaction2_diviver);
			devider.setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);
			contentLayout.addView(linearLayout);
		}
	}

	/**
	 * Package-visible so TouchFrameLayout can call it. An ACTION_OUTSIDE event, or a down event
	 * outside the view's bounds, hides the popup and consumes the event.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int posX = (int) event.getX();
			int posY = (int) event.getY();
			// Hide the popup when touched outside of it
			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				hide();
				return true;
			case MotionEvent.ACTION_DOWN:
				// semi-outside, tend to be treated as actual touch-outside
				if (posX < 0 || posX > v.getWidth() || posY < 0 || posY > v.getHeight()) {
					hide();
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Hides on release of the back key; the key-down event and all other keys return false and
	 * pass on.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				hide();
			} else {
				return false;
			}
			return true;
		}
	};
}
