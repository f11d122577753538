/*
 * Builds and drives one card of the box management list: a title row with an icon, an editable
 * name and add and more buttons, then a one-pixel divider, then a grid of the group's apps. The
 * constructor only lays out the views. bind(item) must then run, and runs again each time the list
 * recycles the card; it loads the group's apps and attaches listeners that capture that item and
 * its category. Those listeners read and change the owning page's edit mode, boxes list, empty
 * layout and list adapter, and use ShortcutStore and BoostBoxHelper for the stored group and its
 * desktop shortcut.
 */
package com.ucweb.master.boostbox;

import com.ucweb.base.async.ResultCallback;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.shortcut.ShortcutResult;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.ActionItem;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.QuickActionPopup;
import com.ucweb.master.utils.InputMethodUtils;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import mobi.uclean.R;

//管理页的分类项目，每组一个
final class BoostBoxCategoryView extends LinearLayout {
	/**
	 * The owning page. The listeners set in bind read or change its inManageMode flag, boxes list,
	 * emptyLayout and listAdapter.
	 */
	final BoostBoxManagePage page;
	/**
	 * Holds the group name. An edit is committed only when this field loses focus; see the focus
	 * listener in bind.
	 */
	BoostBoxNameEditText nameEdit ;
	ProImageView addButton;
	ProImageView titleIcon;
	LinearLayout buttonContainer;
	BoostBoxGridView appGrid ;
	ProImageView moreButton;
	
	public BoostBoxCategoryView(BoostBoxManagePage page, Context context) {
		super(context);
		this.page = page;
		
		Resources r = getResources();
		
		//组版面
		setOrientation(LinearLayout.VERTICAL);
		int padding = r.getDimensionPixelSize(R.dimen.boost_box_manage_category_padding);
		// Left, top and right share one padding value, while the bottom value comes from a
		// separate dimension.
		setPadding(padding,padding,padding,r.getDimensionPixelOffset(R.dimen.boost_box_manage_category_padding_right));
		setBackgroundDrawable(r.getDrawable(R.drawable.bg_boostbox));

		//组的标题
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, r.getDimensionPixelSize(R.dimen.boost_box_manage_category_title_height));
		titleLayout.setLayoutParams(layoutParams);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		titleIcon = new ProImageView(context);
		ThemeColors theme = ThemeManager.getTheme();
		titleIcon.setIcon(theme.getDrawable(1579263637));
		int size = getResources().getDimensionPixelSize(R.dimen.boost_box_manage_card_editmark_img_size);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
		iconParams.leftMargin = r.getDimensionPixelSize(R.dimen.boost_box_manage_card_editmark_padding_right);
		// The right margin is half the left one; for example, a 12 px left margin leaves 6 px
		// between the icon and the name.
		iconParams.rightMargin = iconParams.leftMargin/2;
		titleIcon.setLayoutParams(iconParams);
		titleLayout.addView(titleIcon);
		
		nameEdit = new BoostBoxNameEditText(context);
		// Selecting all on focus lets one tap replace the whole name.
		nameEdit.setSelectAllOnFocus(true);
		nameEdit.setText(r.getString(R.string.boost_box));
		nameEdit.setTextColor(r.getColor(R.color.boost_box_manage_category_title));
		nameEdit.setBackgroundDrawable(null);
		nameEdit.setSingleLine();
		int nameHeight = r.getDimensionPixelOffset(R.dimen.boost_box_manage_category_title_size);
		// The size is already in pixels from getDimensionPixelOffset, so it is passed as
		// COMPLEX_UNIT_PX; the default sp unit would scale it a second time.
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
		// A zero width with weight 1 gives the name all the width left in the row, which keeps the
		// button container at the right end.
		LinearLayout.LayoutParams nameEditParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		nameEditParam.topMargin = r.getDimensionPixelSize(R.dimen.boost_box_manage_card_edit_top_margin);
		nameEditParam.gravity = Gravity.CENTER_VERTICAL;
		titleLayout.addView(nameEdit, nameEditParam);
		
		//编辑按钮群组
		ThemeColors iconColor = ThemeManager.getTheme();
		buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		int btnSize = r.getDimensionPixelSize(R.dimen.boost_box_btn_size);
		int btnPadding = r.getDimensionPixelSize(R.dimen.boost_box_btn_padding);
		
		addButton = new ProImageView(context);
		// Both buttons take the same theme tint colour.
		VectorDrawable addIcon = (VectorDrawable) iconColor.getDrawable(1474404350);
		addButton.setIcon(addIcon.setTintColor(iconColor.getColor(-1852154718)));
		addButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
		buttonContainer.addView(addButton, new LinearLayout.LayoutParams(btnSize, btnSize) );
		
		moreButton = new ProImageView(context);
		moreButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
		VectorDrawable moreIcon = (VectorDrawable) iconColor.getDrawable(1375984481);
		moreButton.setIcon(moreIcon.setTintColor(iconColor.getColor(-1852154718)));
		buttonContainer.addView(moreButton, new LinearLayout.LayoutParams(btnSize,btnSize));
		
		titleLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		//分隔线
		View divide = new View(context);
		divide.setBackgroundColor(r.getColor(R.color.listview_divider));
		// Fills the card width and is exactly one pixel high.
		LinearLayout.LayoutParams divParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		divide.setLayoutParams(divParam);
		
		//应用列表
		appGrid = new BoostBoxGridView(context);
		appGrid.setSelector(getResources().getDrawable(R.drawable.listview_item_selector));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = r.getDimensionPixelSize(R.dimen.boost_box_manage_card_margin_top);
		appGrid.setLayoutParams(lp);

		// The order of addView sets the vertical stacking: title row, then divider, then grid.
		addView(titleLayout);
		addView(divide);
		addView(appGrid);
	}
	
	/**
	 * One instance is shared by every bind of this card. Returning true marks the long press as
	 * handled.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){
		@Override
		public final boolean onItemLongClick(AdapterView<?> av, View v,
				int pos, long time) {
			page.enterEditMode();
			return true;
		}
	};
	OnClickListener deleteClickListener = new OnClickListener(){
        @Override
        public final void onClick(View v) {
            // The tag of the clicked view is read as the AppEntry of its cell.
            AppEntry info = (AppEntry) v.getTag();
            //删除app
            Log2.logEventWithArgs("BoostBox.info", "BoostBox.RemoveApps","appmanager");
            // The package list is read before appGrid.removeItem runs, so it still includes the
            // package being removed. The category is looked up in the store by package name.
            BoostBoxHelper.removeShortcut(ShortcutStore.getInstance().getAppCategory(info.packageName), info.packageName, AppEntry.toPackageNames(appGrid.getItems()));
            appGrid.removeItem(info);
        }
    };
	
	/**
	 * Called for each position the list shows, including recycled cards. Each call replaces the
	 * grid, button and focus listeners of the previous item, and each new listener captures this
	 * item and its category. The last step brings the grid's edit mode in line with the page.
	 */
	final void bind(final BoostBoxManageItem item){
		nameEdit.setText(item.name);
		final int category = item.category;
		
		//应用列表
		appGrid.loadCategory(category);
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
		    public final void onItemClick(AdapterView<?> av, View t, int position, long id) {
		        // Taps are ignored while the page is in manage mode, so cells showing delete
		        // buttons do not launch apps.
		        if(page.inManageMode)
		            return;
		        //清除因为文字编辑而进入的键盘模式
                InputMethodUtils.hideKeyboard(findFocus());
		        // Only app cells carry an AppEntry tag; a cell with a null tag does nothing.
		        final AppEntry app = (AppEntry) t.getTag();
		        if (app != null) {
		        	//若该项为提醒项，点击则清除，且刷新视图
		        	if(app.checked){
		        		app.checked = false;
		        		BoostBoxHelper.removeRecord(category, app.packageName);
		        		// Setting the same list back refreshes the grid so that the cleared marker
		        		// disappears; the app is then launched in either case.
		        		appGrid.setItems(appGrid.getItems());
		        	}
		            //直接启动该app
		            BoostBoxHelper.launchBoostApp(app.packageName);
		            Log2.logEvent("BoostBox.ClickAppInAPBox");
		        }
		    }
		});
		
		//添加按钮
		addButton.setOnClickListener(new OnClickListener(){
			@Override
			public final void onClick(View view) {
		    	//到添加app的版面
		    	PooledMap data = PooledMap.obtainWith(10001, category);
		    	data.put(10006, 2);
		        PageFactory pf = InstanceCache.getInstance(PageFactory.class);
		        pf.showPage(InstanceCache.getInstance(MainScene.class), 19, data);
		        Log2.logEventWithArgs("BoostBox.info", "BoostBox.EnterAddApps","appmanager");
			}
		});
		
		moreButton.setOnClickListener(new OnClickListener(){
            @Override
            public final void onClick(View v) {
            	//移除当前的组的编辑模式
            	page.exitEditMode();

		        final QuickActionPopup popup = new QuickActionPopup(v);
		        ActionItem item_create = new ActionItem();
		        // Shortcut existence is checked again each time the popup opens, rather than taken
		        // from the value cached when the item was built. The result is written back to
		        // item.hasShortcut.
		        boolean hasShortcut = BoostBoxHelper.buildShortcut(item.category, item.name, (Bitmap)null).exists();
		        item.hasShortcut = hasShortcut;
		        // Without a shortcut, the first entry creates one. With a shortcut, the entry only
		        // shows a dimmed label and has no click listener.
		        if(!item.hasShortcut ){
		        	item_create.setText(getResources().getString(R.string.boost_box_creat));
		        	item_create.setClickListener(new OnClickListener(){
		        		@Override
		        		public final void onClick(View v) {
		        			popup.hide();
		        			//创建桌面快捷键
		        			BoostBoxHelper.createShortcut(category,item.name, AppEntry.toPackageNames(appGrid.getItems()));
		        			String msg = String.format(getResources().getString(R.string.boost_box_shortcut_has_been_created),item.name);
		        			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		        		}
		        	});
		        }else{
		        	item_create.setText(getResources().getString(R.string.boost_box_created));
		        	item_create.setTextColor(getResources().getColor(R.color.secondary_textcolor));
		        }
		        popup.addItem(item_create);
		        
		        ActionItem item_delete = new ActionItem();
		        item_delete.setText(getResources().getString(R.string.delete));
		        item_delete.setClickListener(new OnClickListener(){
		        	//删除
		        	@Override
		        	public final void onClick(View view) {
		        	    // The event argument records whether BoostBoxHelper.canCreateShortcut
		        	    // holds for this group at the moment it is deleted.
		        	    Log2.logEventWithArgs("BoostBox.info", "BoostBox.Delete",BoostBoxHelper.canCreateShortcut(item.category, item.name)?"shortcut":"noshortcut");
					    //关闭pop
					    popup.hide();
					    //删除桌面快捷键
					    String shortcutName = item.name;
					    // When the item name is empty, the name stored for the category is tried.
					    // If that is empty too, the shortcut lookup goes on with the empty name.
					    if(TextUtils.isEmpty(shortcutName)){
					    	shortcutName=ShortcutStore.getInstance().getShortcutName(category);					    
					    	if(TextUtils.isEmpty(shortcutName)){
					    		//仍无名字时按空名字继续处理
					    	}
					    }
					    // A desktop shortcut is removed only if it exists. The group is then
					    // removed from the store whether or not a shortcut existed.
					    ShortcutResult res = BoostBoxHelper.buildShortcut(category, shortcutName, (Bitmap)null);
					    if(res.exists())
					        res.remove();
		        		//将该分组设为删除状态
					    ShortcutStore.getInstance().removeShortcut(category);
		        		//从当前页面移除该组，刷新视图
		        		page.boxes.remove(item);
		        		//如果列表为空，则加载空页面
		        		if(page.boxes.isEmpty())
		        			page.emptyLayout.setVisibility(View.VISIBLE);
		        		// The list is rebuilt without the removed card, and this view may then be
		        		// recycled for another item.
		        		page.listAdapter.notifyDataSetChanged();
		        	}
		        });
		        popup.addItem(item_delete);
	        	//显示
		        popup.show();
			}
		});
		
		//标题编辑
		nameEdit.setFocusListener(new ResultCallback<Boolean>(){
			@Override
			public final void onResult(Boolean hasFocus) {
				// When the field loses focus, the text is compared with item.name, so an unchanged
				// name never triggers a rename. When it gains focus, the page first leaves manage
				// mode.
				if(!hasFocus){
					String newName = nameEdit.getText().toString();
                    if(!item.name.equals(newName)){
						//重命名快捷键
	                    BoostBoxHelper.renameShortcut(category, newName);
	                    //更新名字缓存
    					item.name = newName;
                    }
				}else{
					//开始编辑名字时，若页面处于编辑模式则退出编辑模式
					if(page.inManageMode)
						page.exitEditMode();
				}
			}
		});
		
		//图标长按进入编辑模式
		appGrid.setOnDeleteClickListener(deleteClickListener);
		appGrid.setOnItemLongClickListener(itemLongClickListener);
		
		// Keeps a recycled card's grid in the page's current mode.
		appGrid.setEditMode(page.inManageMode);
	}

}
