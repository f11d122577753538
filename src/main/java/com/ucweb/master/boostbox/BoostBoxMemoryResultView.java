/*
 * Inflates the memory boost result layout into this frame and stores its views in fields of the
 * page, so the page can use them only after this constructor has run. A BoostBoxGridView with an
 * add cell lists the chosen apps, and tapping the add cell opens the add-apps page with the
 * packages already in the grid. One button only clears the result page. The other turns the grid's
 * apps into a new stored group and a desktop shortcut, then shows a dialog and clears the page
 * when the dialog closes. Paddings are set last and depend on the screen height.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.share.ShareHelper;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.utils.AppLinks;
import com.ucweb.ui.drawable.shape.CircleDrawable;
import com.ucweb.ui.view.ProImageView;

import java.util.List;

import mobi.uclean.R;

//进入分组管理页面的布局
final class BoostBoxMemoryResultView extends FrameLayout {
	final BoostBoxMemoryResultPage page;
	
	public BoostBoxMemoryResultView(BoostBoxMemoryResultPage page,Context context) {
		super(context);
		this.page = page;
		
		final View rootView = LayoutInflater.from(context).inflate(R.layout.boostbox_clean_result_page, this, true);

		page.iconView = (ProImageView) rootView.findViewById(R.id.right_button);
		// The right-hand icon of the layout is hidden on this page.
		page.iconView.setVisibility(View.GONE);
		page.sizeText= (TextView) rootView.findViewById(R.id.clear_size);
		page.iconImage=(ImageView)rootView.findViewById(R.id.boostbox_tip_img);
		
		page.cleanButton= (Button) rootView.findViewById(R.id.guide_done);
		page.cancelButton= (Button) rootView.findViewById(R.id.guide_create);
		
		//按钮样式
		ViewHelper.setBackgroundKeepPadding(page.cleanButton, ViewHelper.createPressableDrawable(R.color.resultpage_btn_light_normal, R.color.resultpage_btn_light_pressed));
		ViewHelper.setBackgroundKeepPadding(page.cancelButton, ViewHelper.createPressableDrawable(R.color.button_normal, R.color.button_pressed));

		//分享按钮
		
		page.emptyView = AppLinks.createFacebookShareButton((ViewGroup) rootView.findViewById(R.id.clean_result_top_container), context.getResources().getString(R.string.share),new OnClickListener(){
		    @Override
		    public void onClick(View v) {
				Resources rs = AppContext.getResources(); 
				// The shared text is the end-of-clean message with ShareHelper.shareUrl filled in.
				String text = rs.getString(R.string.clean_end_share_content,ShareHelper.shareUrl);
				String title = rs.getString(R.string.clean_end_share_title);
				ShareHelper.share(getContext(), title, text,page);
			}
		});
		
		//重设右padding
		int xPadding = (int) (getResources().getDisplayMetrics().widthPixels*(0.0625f));
		LinearLayout.LayoutParams clpm = (LinearLayout.LayoutParams) page.cleanButton.getLayoutParams();
		// The existing params object is changed in place, before the first layout pass, so no
		// setLayoutParams call is made.
		clpm.rightMargin = xPadding;

		//装饰部分
		CircleDrawable d= new CircleDrawable();
		d.setColor(getResources().getColor(R.color.group_title_expand));
		page.iconImage.setImageDrawable(d);
		
		//建立桌面快捷键的gridview
		FrameLayout gridContainer = (FrameLayout) rootView.findViewById(R.id.boostbox_grid_container);
		page.gridView = new BoostBoxGridView(context);
		page.gridView.setHasAddButton(true);
		// The grid sits in a ScrollView with no scroll bar, so a long app list scrolls inside the
		// container.
		ScrollView sv = new ScrollView(context);
		sv.setVerticalScrollBarEnabled(false);
		sv.addView(page.gridView);
		gridContainer.addView(sv);
		page.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View t, int position, long id) {
                //增长内存结果页的点击事件
            	if(t.getTag()==null) {
                    //到添加app的版面
                    PooledMap data = PooledMap.obtain();
                    // Only the add cell has a null tag. The packages already chosen are passed
                    // under key 10002, with 1 under key 10006.
                    data.put(10002, AppEntry.toPackageNames(page.gridView.getItems()));
                    data.put(10006, 1);
                    PageFactory pf = InstanceCache.getInstance(PageFactory.class);
                    pf.showPage(InstanceCache.getInstance(MainScene.class), 19, data);
                    Log2.logEventWithArgs("BoostBox.info", "BoostBox.EnterAddApps","memoryboost");
                }
            }
        });
		page.cleanButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log2.logEvent("MemoryBoost.Done");
                // Only logs the event and clears the result page; nothing is stored.
                BoostBoxMemoryResultPage.clearPage();
			}
		});
		page.cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				List<String> choosenList = AppEntry.toPackageNames(page.gridView.getItems());
                // A null package list leaves this click with no effect.
                if(choosenList!=null){
		    		Resources r = getResources();
		    		String name = r.getString(R.string.boost_box);
		    		ShortcutStore store = ShortcutStore.getInstance();
		    		// A new category is taken from the store and registered under the default box
		    		// name. Each chosen package is added to it before the desktop shortcut is
		    		// built from the same list.
		    		int category = store.nextCategory();
		    		store.addShortcut(category, name);
		    		for (String aChoosenList : choosenList) {
                        store.addApp(category, aChoosenList);
                    }
		    		BoostBoxHelper.createShortcut(category, name, choosenList);
		    		Log2.logEvent("BoostBox.MBCreate");
		    		//显示提示
		    		Bitmap bmp;
		    			// The dialog shows the icon built from the chosen packages next to the
		    			// default name.
		    			bmp = BoostBoxHelper.buildIcon(choosenList);
		    		ShortcutDialog dialog = new ShortcutDialog(getContext());
		    		dialog.bindShortcut(bmp, name);
                    dialog.setListener(new DialogListener(){
                        @Override
                        public final void onDialogClosed() {
                            // The result page is cleared only after the dialog closes.
                            BoostBoxMemoryResultPage.clearPage();
                        }
                    });
                    dialog.show();
		    	}
			}
		});

		int gridTopPadding = 0;
		int positionUpPadding = 0;
		//处理小屏幕的显示
		if(getResources().getDisplayMetrics().heightPixels<480){
			rootView.findViewById(R.id.clean_result_top_container).setPadding(0, 0, 0 , 0);   
			LinearLayout.LayoutParams shareParam=(LinearLayout.LayoutParams) page.emptyView.getLayoutParams();
			shareParam.bottomMargin = 5;
			shareParam.topMargin = 5;
		}else{
		    gridTopPadding = getResources().getDimensionPixelSize(R.dimen.boost_box_folder_gridview_padding_top);
		    positionUpPadding = getResources().getDimensionPixelSize(R.dimen.boost_box_cleanresult_btngroup_padding_bottom);
		}

		ViewGroup btnGroup = (ViewGroup) rootView.findViewById(R.id.boost_box_btn_container);
		// The side padding reuses xPadding; the bottom padding is the value chosen above.
		btnGroup.setPadding(xPadding, 0, xPadding, positionUpPadding);
		page.gridView.setPadding(0, gridTopPadding, 0, 0);
	}

}
