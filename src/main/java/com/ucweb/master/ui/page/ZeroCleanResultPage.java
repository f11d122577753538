/*
 * Shows the result screen after a clean. It has a navigation bar, a success mark sized from the
 * page width, a one-line tip, an optional underlined link and a Done button. onShow fills it from
 * an args map: key 1 is the title, key 3 is the tips text and key 2 is the result type. The
 * default texts stay when a key is missing or blank. Result type 1 or 2 shows the link and records
 * the choice. Tapping the link opens page 4 or 5, then calls showCleanResult on PageFactory. Back
 * and Done both return to the main page.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.NikeView;
import com.ucweb.master.ui.view.PageButton;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class ZeroCleanResultPage extends SceneViewBase {
	private Context context;
	// 顶部导航条
	private NavigationBar navBar; 
	// 成功符号
	private NikeView      nikeView;
	// 完成按钮
	private PageButton    doneButton;
	//文本
	private TextView      tipsView;
	//下跳转链接文本
	private TextView      linkView;

	public ZeroCleanResultPage(Context context) {
		super(context);
		this.context = context;
		Resources res = getResources();
		this.navBar  = new NavigationBar(this.context);
		nikeView = new NikeView(this.context);
		nikeView.setCircleWidth(DensityUtil.dp(5));

		doneButton = new PageButton(this.context);
		tipsView   = new TextView(this.context);
		linkView   = new TextView(this.context);

		LinearLayout container = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.VERTICAL);

		// Holds the upper area on the page background color: the mark, the tip and the link.
		LinearLayout ground = new LinearLayout(this.context);
		ground.setBackgroundColor(res.getColor(R.color.page_background));
		ground.setOrientation(LinearLayout.VERTICAL);

		ground.addView(nikeView);

		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dp(20);
		lp.gravity   = Gravity.CENTER_HORIZONTAL;
		ground.addView(tipsView,lp);
		// This empty view has weight 1 and absorbs the spare height, which pushes linkView to the
		// bottom of the area.
		View fill = new View(this.context);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				0,1);
		ground.addView(fill, lp);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = DensityUtil.dp(30);
		lp.gravity    = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		ground.addView(linkView,lp);

		container.addView(this.navBar,
				LinearLayout.LayoutParams.FILL_PARENT,
				res.getDimensionPixelSize(R.dimen.page_top_container_height));
		// Weights 7 and 3 split the height left below the navigation bar. With 1000 px remaining,
		// the area gets 700 px and the button frame gets 300 px.
		container.addView(ground,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,7));
		FrameLayout frame = new FrameLayout(this.context);

		FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
				res.getDimensionPixelSize(R.dimen.result_clean_button_width),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The Done button has a fixed width from resources and sits centered in its frame.
		frameLp.gravity = Gravity.CENTER;
		frame.addView(doneButton, frameLp);

		container.addView(frame,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,3));
		addView(container, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		//////////////////////////// /默认值///////////////////////////
		doneButton.setText(getResources().getString(R.string.done));
		tipsView.setText("Tips");
		linkView.setText("Link");
		navBar.setTitle("Title");
		//////////////////////////// /UI///////////////////////////
		res = this.getResources();
		nikeView.setCicleColor(res.getColor(R.color.white));
		nikeView.setGroundingColor(res.getColor(R.color.result_page_light_blue));
		////////////////TIPS 的UI////////////////////////////////
		int padding = DensityUtil.dp(10);
		tipsView.setTextColor(res.getColor(R.color.white));
		tipsView.setSingleLine(true);
		//自动滚动
		tipsView.setEllipsize(TruncateAt.MARQUEE);
		tipsView.setPadding(padding, 0, padding, 0);
		///////////////////LINK////////////////////////////////
		linkView.setTextColor(res.getColor(R.color.white));
		// setFlags replaces every paint flag with underline alone, which clears anti-aliasing.
		// That is why anti-aliasing is turned back on in the next step.
		linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkView.getPaint().setAntiAlias(true);
		////////////////////文本大小//////////////////////////
		int size = res.getDimensionPixelSize(R.dimen.page_text_size);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		linkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		////////////////////背景//////////////////////////
		setBackgroundColor(res.getColor(R.color.white));
		///////////////////Event////////////////////////////
		this.navBar.setLeftButtonListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(PageFactory.class).showMainPage();
			} 
		});
		doneButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(PageFactory.class).showMainPage();
			}
		});
		linkView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				runCleanAction();
			}
		});
	}

	/**
	 * Starts at 0, meaning the link has no action until onShow sets type 1 or 2.
	 */
	private int resultType = 0;
	/**
	 * Types 1 and 2 open page 4 or 5 and then call showCleanResult. Any other value does nothing.
	 */
	protected final void runCleanAction() {
		boolean show = true;
		switch (resultType) {
		case 1:
			InstanceCache.getInstance(PageFactory.class).showPage(4);
			break;
		case 2:
			InstanceCache.getInstance(PageFactory.class).showPage(5);
			break;
		default: show = false;
		}
		if (show) {
			InstanceCache.getInstance(PageFactory.class).showCleanResult();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// nikeView was added to a LinearLayout, so its layout params have that type. They are set
		// before super.onMeasure so the new size applies in this same pass.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)nikeView.getLayoutParams();
		// The mark is a square at 40% of the width. A 1080 px width gives 432 by 432 px.
		lp.width = (int) (width * 0.4f);
		lp.height = lp.width;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DensityUtil.dp(40);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onShow(boolean showDirectly, PooledMap args) {
		// A null map leaves the previous content and resultType unchanged.
		if (args == null) return ;
		String title = args.getOrDefault(1, "");
		if (!StringUtils.isBlank(title))
			navBar.setTitle(title);
		String tips  = args.getOrDefault(3, "");
		if (!StringUtils.isBlank(tips))
			tipsView.setText(tips);
		Resources main = getResources();
		// A missing key 2 gives 0, which hides the link and disables runCleanAction.
		resultType = args.getOrDefault(2, Integer.valueOf(0)).intValue();
		switch(resultType){
		case 1:
			linkView.setText(main.getString(R.string.try_standard_clean));
			linkView.setVisibility(View.VISIBLE);
			break;
		case 2:
			linkView.setText(main.getString(R.string.try_advanced_clean));
			linkView.setVisibility(View.VISIBLE);
			break;
		default:
			// INVISIBLE keeps the link's space, so the layout above it does not shift.
			linkView.setVisibility(View.INVISIBLE);
		}
	}
}
