/*
 * Builds the home screen as a scene view. It has a top block with a navigation bar, a menu button
 * and a storage percent view, then a fixed-height row of cleanup records, then an entry list. Taps
 * on entries, on the percent view's parts, on the title and on menu items log an event and ask the
 * shared PageFactory to open a numbered page in the shared MainScene. Some of these go through
 * showPageFrom, which is handed a ScenePageListener that is created on first use and kept in
 * mClickHandler. The constructor wires everything up, fills the records at once and refreshes the
 * percent view 300 ms later. onShow, onDismiss and the static onSceneEnded refresh or refocus
 * content when the page comes back. An app-state observer closes the menu popup when state 5 is
 * reported.
 */
package com.ucweb.master.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.main.page.entry.MainEntryView;
import com.ucweb.master.model.ActionItem;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.QuickActionPopup;
import com.ucweb.master.utils.AppLinks;
import com.ucweb.master.utils.SessionIdManager;
import com.ucweb.master.utils.UpgradeChecker;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import mobi.uclean.R;

/**
 * The view tree is mContentViewContainer, which fills this frame and stacks the top block, the
 * records row and the entry view from top to bottom.
 */
public class MainPage extends SceneViewBase {

    private static final String TAG = MainPage.class.getName();

    private NavigationBar mNavigationBar;

    private LinearLayout mTopContainer;

    MainPercentView mPercentView;

    CleanupRecordsView mCleanupRecordsView;

    private MainEntryView mEntryView;

    /**
     * The popup is created in the constructor before appEventListener is registered, so the
     * observer callback never finds it null.
     */
    QuickActionPopup mMenuPopup;

    private ProImageView mMenuButton;

    LinearLayout mContentViewContainer;

    /**
     * This stays null until the first tap that uses showPageFrom. After that the same listener
     * object is passed for every later showPageFrom call from this page.
     */
    ScenePageListener mClickHandler;

    /**
     * Maps the entry position to a page: 0 opens page 3, 1 opens page 4 and 2 opens page 5, all
     * through showPageFrom with the shared listener. Position 3 opens page 6 through plain
     * showPage, with no listener. Any other position does nothing.
     */
    private AdapterView.OnItemClickListener mOnEntryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            switch (position) {

                case 0: {
                    Log2.logEventWithArgs("main.enter.memory_boots", "entry.info", "1");

                    // The conditional assigns mClickHandler on the first tap and reuses it
                    // afterwards. For example, tapping entry 0 and then entry 1 passes the same
                    // listener both times.
                    InstanceCache.getInstance(PageFactory.class).showPageFrom(
                            mClickHandler == null ? (mClickHandler = new ScenePageListener(MainPage.this)) : mClickHandler,
                            InstanceCache.getInstance(MainScene.class), 3);
                    break;
                }
                case 1: {
                    Log2.logEvent("main.enter.cache_clear");

                    InstanceCache.getInstance(PageFactory.class).showPageFrom(
                            mClickHandler == null ? (mClickHandler = new ScenePageListener(MainPage.this)) : mClickHandler,
                            InstanceCache.getInstance(MainScene.class), 4);
                    break;
                }
                case 2: {
                    Log2.logEvent("main.enter.depth_clear");

                    InstanceCache.getInstance(PageFactory.class).showPageFrom(
                            mClickHandler == null ? (mClickHandler = new ScenePageListener(MainPage.this)) : mClickHandler,
                            InstanceCache.getInstance(MainScene.class), 5);
                    break;
                }
                case 3: {
                    Log2.logEvent("main.enter.app_manager");
                    InstanceCache.getInstance(PageFactory.class).showPage(
                            InstanceCache.getInstance(MainScene.class), 6);
                    break;
                }

            }
        }
    };

    /**
     * show opens page 2 and logs two events. hide opens page 3 exactly as entry 0 does, with the
     * same shared listener; it differs only in the logged entry.info value, "2" instead of "1".
     */
    private PageCallback percentViewListener = new PageCallback() {

        @Override
        public final void show() {
            InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 2);

            Log2.logEvent("main.enter.memory_detail");
            Log2.logEventWithArgs("StoragePage", "Entry","Click");
        }

        @Override
        public final void hide() {

            Log2.logEventWithArgs("main.enter.memory_boots","entry.info","2");
            InstanceCache.getInstance(PageFactory.class).showPageFrom(
                    mClickHandler == null ? (mClickHandler = new ScenePageListener(MainPage.this)) : mClickHandler,
                    InstanceCache.getInstance(MainScene.class), 3);
        }
    };

    private StateObserver appEventListener = new StateObserver() {

        @Override
        public final void onStateChanged(int type) {
            // Only state type 5 is acted on. It hides the menu popup, but only if the popup is
            // currently showing; every other type is ignored.
            switch (type) {
                case 5: {
                    if (mMenuPopup.isShowing()) {
                        mMenuPopup.hide();
                    }
                    break;
                }
            }
        }
    };

    public MainPage(Context context) {
        super(context);

        Resources resources = this.getResources();
        this.mNavigationBar = new NavigationBar(context);
        // The navigation bar height comes from a dimension, truncated to whole pixels.
        int navigationBarHeight = (int) resources.getDimension(R.dimen.main_top_container_height);
        this.mNavigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight));
        this.mNavigationBar.getIconView().setVisibility(GONE);
        this.mNavigationBar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getResources().getDimension(R.dimen.main_page_top_text_size));

        this.mMenuButton = new ProImageView(context);
        this.mMenuButton.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.page_top_menu_button_paddingx), 0);
        this.mMenuButton.setLayoutParams(new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.page_top_menu_button_width),
                resources.getDimensionPixelSize(R.dimen.page_top_menu_button_height)));
        this.mNavigationBar.addRightView(this.mMenuButton);

        mPercentView = new MainPercentView(context);
        mPercentView.setPrecentViewListenser(percentViewListener);
        // A height of WRAP_CONTENT with weight 1 lets the percent view take whatever vertical
        // space the navigation bar leaves inside the top container.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        topParams.bottomMargin = (int) resources.getDimension(R.dimen.percent_view_margin_bottom);

        mPercentView.setLayoutParams(topParams);

        mTopContainer = new LinearLayout(context);
        mTopContainer.setOrientation(LinearLayout.VERTICAL);
        mTopContainer.setGravity(Gravity.CENTER);


        mTopContainer.addView(mNavigationBar);
        mTopContainer.addView(mPercentView);

        mCleanupRecordsView = new CleanupRecordsView(context);

        int textLayoutHeight = (int) resources.getDimension(R.dimen.main_page_clear_record_height);

        mEntryView = new MainEntryView(context);
        mEntryView.setOnItemClickListener(this.mOnEntryClickListener);

        mContentViewContainer = new LinearLayout(context);
        mContentViewContainer.setOrientation(LinearLayout.VERTICAL);
        mContentViewContainer.setGravity(Gravity.CENTER);
        // The top container has weight 1, so it takes the height left over after the fixed-height
        // records row and the wrap-content entry view. On small screens this shrinks the percent
        // view and leaves the other two unchanged.
        mContentViewContainer.addView(mTopContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mContentViewContainer.addView(mCleanupRecordsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textLayoutHeight));
        mContentViewContainer.addView(mEntryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.addView(mContentViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.mCleanupRecordsView.refresh();

        // The first percent refresh runs on the main looper 300 ms after construction. Its numbers
        // appear later, when the model delivers event 2 to MainPercentView.
        MainLooperScheduler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainPage.this.mPercentView.refresh();
            }
        }, 300L);
        this.mCleanupRecordsView.refresh();
        this.mContentViewContainer.requestFocus();

        Resources res = this.getResources();
        ThemeColors theme = ThemeManager.getTheme();
        // The popup is anchored to the menu button. Items appear in the order they are added:
        // share (page 23), feedback mail, settings (page 7), update check, like-us link and about
        // (page 10). Every item's click handler hides the popup before doing anything else.
        this.mMenuPopup = new QuickActionPopup(this.mMenuButton);
        ActionItem item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_appshare));
        item.setIcon(theme.getDrawable(1347878079));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.hide();
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 23);
            }
        });

        item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_feedback));
        item.setIcon(theme.getDrawable(1506790549));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.hide();
                // Builds a send intent of type message/rfc822 so the chooser offers mail clients.
                // The body is the tips string followed by the session id, or empty when
                // generateSessionId returns null.
                String emailaddr = res.getString(R.string.uc_feedback_email_address);
                String deviceInf = InstanceCache.getInstance(SessionIdManager.class).generateSessionId();
                if(deviceInf != null){
                    deviceInf = res.getString(R.string.uc_feedback_device_information_tips) + deviceInf;
                }else{
                    deviceInf = "";
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailaddr});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, deviceInf);
                intent.setType("message/rfc822");
                // This relies on the view's context being an Activity; the request code is 1. A
                // failed cast or any exception from starting the chooser falls into the catch
                // block and shows a short toast instead.
                try {
                    ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, res.getString(R.string.uc_feedback_choose_email_client)), 1);
                } catch (Exception e) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getContext(), res.getString(R.string.no_email_app), 0).show();
                }
            }
        });

        item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_setting));
        item.setIcon(theme.getDrawable(1383228780));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.hide();
                Log2.logEvent("main.enter.settings");
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 7);
            }
        });
        item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_update));
        item.setIcon(theme.getDrawable(1588650994));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.hide();
                // The upgrade check is started with this view's context and then logged with an
                // empty third argument.
                UpgradeChecker.checkUpgrade(getContext());
                Log2.logEventWithArgs("UpdateCheck","setting","");
            }
        });
        item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_like_us));
        item.setIcon(theme.getDrawable(1604370594));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.hide();
                AppLinks.openFacebook();

                Log2.logEvent("Menu.LikeUs");
            }
        });

        item = new ActionItem();
        this.mMenuPopup.addItem(item);
        item.setText((CharSequence) res.getString(R.string.menu_about));
        item.setIcon(theme.getDrawable(1402340737));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                mMenuPopup.hide();
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 10);
                Log2.logEventWithArgs("AboutPage", "Entry", "Title");
            }
        });

        // Tapping the menu button only opens the popup; each item's own handler closes it again.
        this.mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mMenuPopup.show();
            }
        });

        // Registration happens after mMenuPopup exists, so state 5 can always reach a built popup.
        App.instance.getStateNotifier().addObserver(this.appEventListener);
        this.mNavigationBar.setTitle((CharSequence) this.getResources().getString(R.string.app_name));
        Resources resources2 = this.getResources();
        ThemeColors theme2 = ThemeManager.getTheme();
        this.mTopContainer.setBackgroundColor(resources2.getColor(R.color.page_background));
        this.mEntryView.setBackgroundColor(resources2.getColor(R.color.white));
        // The menu icon is a theme vector drawable tinted with a theme colour before it is set.
        this.mMenuButton.setIcon(((VectorDrawable) theme2.getDrawable(1375984481)).setTintColor(theme2.getColor(1532164936)));
        this.mNavigationBar.getLeftLayout().setBackgroundDrawable(null);
        // The title gets 5 dp of padding on every side first. setBackgroundKeepPadding then
        // applies the rounded background without losing that padding.
        int padding = DensityUtil.dpToPx(5f);
        this.mNavigationBar.getTitleView().setPadding(padding, padding, padding, padding);
        ViewHelper.setBackgroundKeepPadding(mNavigationBar.getTitleView(), ViewHelper.createRoundedButtonDrawable());
        // A tap on the title opens page 10 and logs the same event as the about menu item.
        this.mNavigationBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).showPage(
                        InstanceCache.getInstance(MainScene.class), 10);
                Log2.logEventWithArgs("AboutPage", "Entry", "Title");
            }
        });
    }

    @Override
    public final void onCleanup() {
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * Focus returns to the content container only when isBackNavigable is true.
     */
    @Override
    public final void onDismiss(boolean isBackNavigable, PooledMap data) {
        if (isBackNavigable) {
            this.mContentViewContainer.requestFocus();
        }
    }

    /**
     * The entry view is refreshed only when isBackNavigable is true; otherwise nothing changes.
     */
    @Override
    public final void onShow(boolean isBackNavigable, PooledMap data) {
        if (isBackNavigable) {
            mEntryView.refresh();
        }
    }

    @Override
    public final void setSceneSize(int type, int value) {
        // Only type 1 is handled, and it reports the session through SessionIdManager. Every other
        // type is ignored.
        switch (type) {
            case 1: {
                String tag = TAG;
                Object[] args = new Object[1];
                args[0] = Integer.valueOf(value);

                InstanceCache.getInstance(SessionIdManager.class).reportSession();
                break;
            }
        }
    }

    /** Runs when a page opened from here is popped and this page shows again: refreshes the records and rings. */
    static void onSceneEnded(MainPage page) {
        page.mCleanupRecordsView.refresh();
        // The percent view changes only when its model later delivers event 2 to the listener in
        // MainPercentView.
        page.mPercentView.refresh();
    }
}
