/*
 * Lists the user's boost boxes from ShortcutStore, with a help popup, an empty-state hint and a
 * floating add button that opens page 19. onShow reloads the list unless extras say otherwise and
 * starts observing app state. While the app is in state 5 the page listens for store events and
 * marks the list stale, then refreshes once when state 2 arrives. A restored onDismiss carrying a
 * box id announces a created shortcut with a dialog or a toast. The inManageMode flag, toggled by
 * enterEditMode and exitEditMode, also makes the back key leave edit mode before normal handling.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutFactory;
import com.ucweb.master.boostbox.data.ShortcutInfo;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.MainRouter;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.BootsButtonDragLayer;
import com.ucweb.master.ui.view.DismissablePopup;
import com.ucweb.master.ui.view.ExeclusiveFocusFrameLayout;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.InputMethodUtils;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import java.util.List;

import mobi.uclean.R;

public class BoostBoxManagePage extends SceneViewBase {

    /**
     * True while the list is in edit mode; each change through enterEditMode or exitEditMode is
     * followed by notifyDataSetChanged so the rows redraw.
     */
    boolean inManageMode;
    private NavigationBar navBar;
    ProImageView helpButton;
    private UcListView listView;
    BoostBoxManageAdapter listAdapter;
    /**
     * Replaced wholesale by each refreshList, holding BoostBoxManageItem instances built by the
     * factory passed to the store.
     */
    List<ShortcutInfo> boxes;
    private LinearLayout contentLayout;
    LinearLayout emptyLayout;

    private BootsButtonDragLayer floatLayer;

    private ImageView floatAddIcon;
    private TextView emptyTipText, emptyTipLeftText, emptyTipRightText;
    private ImageView emptyTipIcon;

    /**
     * Decided on each fresh show and cleared once the dialog appears, so the shortcut dialog shows
     * at most once per fresh show.
     */
    private boolean shouldShowShortcutPrompt;

    public BoostBoxManagePage(Context context){
        super(context);

        ExeclusiveFocusFrameLayout rootLayout = new ExeclusiveFocusFrameLayout(context);

        navBar = new NavigationBar(context);
        int height = (int) context.getResources().getDimension(R.dimen.page_top_container_height);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        navBar.setLayoutParams(lps);
        navBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending router action takes precedence; the page factory goes back only when
                // dispatchPending returns false.
                if (!InstanceCache.getInstance(MainRouter.class).dispatchPending()){
                    InstanceCache.getInstance(PageFactory.class).goBack();
                }
            }
        });

        ThemeColors theme = ThemeManager.getTheme();
        Resources resources = getResources();

        int padding;
        helpButton = new ProImageView(context);
        helpButton.setImage(((VectorDrawable) theme.getDrawable(1499809224)).setTintColor(theme.getColor(1532164936)));
        final int size = resources.getDimensionPixelSize(R.dimen.boost_box_help_btn_size);
        padding = resources.getDimensionPixelSize(R.dimen.boost_box_btn_padding);
        helpButton.setPadding(padding, padding, padding, padding);
        lps = new LinearLayout.LayoutParams(size, size);
        lps.rightMargin = resources.getDimensionPixelSize(R.dimen.boost_box_help_btn_right_margin);
        helpButton.setLayoutParams(lps);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new TextView and popup are built on every tap, so changes to the tip strings
                // show without rebuilding the page.
                Resources res = getResources();
                TextView helpText = new TextView(getContext());
                helpText.setBackgroundDrawable(res.getDrawable(R.drawable.popup_bg));

                String briefTip = res.getString(R.string.boost_box_manage_tip_brief);
                String tip1 = res.getString(R.string.boost_box_manage_tip1);
                String tip2 = res.getString(R.string.boost_box_manage_tip2);
                String tip3 = res.getString(R.string.boost_box_manage_tip3);
                String tipSummary = res.getString(R.string.boost_box_manage_tip_summary);
                // Layout is the brief tip, a blank line, then the three tips and the summary on
                // separate lines.
                String tipText = new StringBuilder(briefTip).append("\n\n").append(tip1).append("\n").append(tip2).append("\n").append(tip3).append("\n").append(tipSummary).toString();
                SpannableString str = new SpannableString(tipText);
                // The bold span ends at briefTip.length(): with a 12-character brief tip only
                // characters 0 to 11 are bold, and the two newlines after it are not.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, briefTip.length(), 0);
                helpText.setText(str);

                helpText.setTextColor(res.getColor(R.color.popup_tip_text_color));
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels;
                // with the default sp unit the size would be scaled a second time.
                helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.boost_box_manage_tip_text_size));

                DismissablePopup popup = new DismissablePopup(BoostBoxManagePage.this.getContext());
                popup.setContentView(helpText);
                popup.showAsDropDown(BoostBoxManagePage.this.helpButton);
            }
        });
        navBar.addRightView(helpButton);

        padding = resources.getDimensionPixelSize(R.dimen.boost_box_manage_category_padding);
        listView = new UcListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setPadding(padding, padding, padding, padding);
        listAdapter = new BoostBoxManageAdapter(this);
        // A transparent divider as tall as the padding makes the gap between rows equal to the
        // list's outer padding.
        listView.setDivider(new ColorDrawable(resources.getColor(android.R.color.transparent)));
        listView.setDividerHeight(padding);
        listView.setAdapter(listAdapter);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(navBar);
        contentLayout.addView(listView);

        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden until refreshList finds no boxes.
        emptyLayout.setVisibility(GONE);
        emptyLayout.setGravity(Gravity.CENTER);
        padding = resources.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_padding_x);
        emptyLayout.setPadding(padding, 0, padding, 0);
        ImageView emptyImage = new ImageView(context);
        emptyImage.setImageDrawable(resources.getDrawable(R.drawable.boostbox_empty));
        lps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each side margin is 13% of the screen width: on a 1080-pixel-wide screen that is (int)
        // 140.4 = 140 pixels per side.
        lps.leftMargin = lps.rightMargin = (int)(resources.getDisplayMetrics().widthPixels * 0.13f);
        emptyImage.setLayoutParams(lps);

        final int textSize = resources.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_text_size);
        emptyTipText = new TextView(context);
        emptyTipText.setGravity(Gravity.CENTER);
        emptyTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LinearLayout composeLayout = new LinearLayout(context);
        composeLayout.setOrientation(LinearLayout.HORIZONTAL);
        composeLayout.setGravity(Gravity.CENTER);
        lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.topMargin = resources.getDimensionPixelSize(R.dimen.boost_box_manage_empty_compose_top_margin);
        composeLayout.setLayoutParams(lps);

        emptyTipLeftText = new TextView(context);
        emptyTipLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emptyTipIcon = new ImageView(context);
        emptyTipIcon.setImageDrawable(resources.getDrawable(R.drawable.boostbox_folder_add));
        padding = resources.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_image_padding);
        emptyTipIcon.setPadding(padding, padding, padding, padding);
        emptyTipRightText = new TextView(context);
        emptyTipRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        final int iconSize = resources.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_image_size);
        // Left text, add icon and right text sit in one centered row, so the icon reads inline
        // within the sentence.
        composeLayout.addView(emptyTipLeftText);
        composeLayout.addView(emptyTipIcon, new FrameLayout.LayoutParams(iconSize, iconSize));
        composeLayout.addView(emptyTipRightText);

        emptyLayout.addView(emptyImage);
        emptyLayout.addView(emptyTipText);
        emptyLayout.addView(composeLayout);

        // Children added later draw above earlier ones: the centered empty hint is lowest, the nav
        // bar and list cover the page above it, and the drag layer with the floating button is
        // topmost.
        rootLayout.addView(emptyLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rootLayout.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        floatLayer = new BootsButtonDragLayer(context);

        floatAddIcon = new ImageView(context);
        padding = resources.getDimensionPixelSize(R.dimen.boost_box_manage_float_add_size);
        floatAddIcon.setLayoutParams(new FrameLayout.LayoutParams(padding, padding, Gravity.CENTER));
        // The action button's existing layout params object is changed in place to give it the
        // float size in both directions.
        ViewGroup.LayoutParams params = floatLayer.getActionButton().getLayoutParams();
        params.height = params.width = resources.getDimensionPixelSize(R.dimen.boost_box_manage_float_size);
        floatLayer.getActionButton().addView(floatAddIcon);
        rootLayout.addView(floatLayer, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        floatLayer.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // Opens page 19 in the main scene with key 10006 set to 3, the same key and value
                // that onDismiss tests before announcing a created shortcut.
                PooledMap extras = PooledMap.obtain();
                extras.put(10006, Integer.valueOf(3));
                InstanceCache.getInstance(PageFactory.class).showPage(
                        InstanceCache.getInstance(MainScene.class),
                        19,
                        extras);
            }
        });

        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        resources = getResources();
        navBar.setTitle(resources.getString(R.string.boost_box));
        emptyTipText.setText(resources.getString(R.string.boost_box_manage_tip_open_guide));
        // getText keeps any styling in the resource strings, which getString would drop.
        emptyTipLeftText.setText(resources.getText(R.string.boost_box_manage_empty_tip1));
        emptyTipRightText.setText(resources.getText(R.string.boost_box_manage_empty_tip2));

        resources = getResources();
        floatAddIcon.setImageDrawable(resources.getDrawable(R.drawable.boostbox_folder_add));
        emptyTipIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.boot_btn_normal));
        emptyTipIcon.setImageDrawable(resources.getDrawable(R.drawable.boostbox_folder_add));
        emptyTipText.setTextColor(resources.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        emptyTipLeftText.setTextColor(resources.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        emptyTipRightText.setTextColor(resources.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        setBackgroundColor(resources.getColor(R.color.boostbox_manage_page_bg));
    }

    Listener<Object, PooledMap> dataListener = new Listener<Object, PooledMap>() {
        @Override
        public void onEvent(Object sender, int id, PooledMap extras) {
            // Store events 3 and 4 only mark the list stale; the reload is deferred to
            // appStateListener, so many events still cost a single refresh.
            switch (id) {
                case 3:
                case 4:
                    needRefresh = true;
                    break;
            }
        }
    };

    /**
     * Set by dataListener; read and cleared by appStateListener when state 2 arrives.
     */
    boolean needRefresh = false;
    private StateObserver appStateListener = new StateObserver() {
        // Keeps the store listener from being added twice, and lets removal happen only after an
        // add.
        boolean registered = false;

        @Override
        public void onStateChanged(int newState) {
            // Registration is tied to state 5 and removal to state 2; any other state, a repeated
            // state 5 while registered, or a state 2 while unregistered changes nothing.
            if (!registered && newState == 5) {
                ShortcutStore.getInstance().getNotifier().addListener(dataListener);
                registered = true;
            } else if (registered && newState == 2) {
                ShortcutStore.getInstance().getNotifier().remove(dataListener);
                if (needRefresh) {
                    // One refresh covers every event collected while registered; the flag is
                    // cleared only after the reload has run.
                    refreshList();
                    needRefresh = false;
                }
                registered = false;
            }
        }
    };

    final void refreshList() {
        // The store is queried anew on each call, with a factory so each box comes back as a
        // BoostBoxManageItem bound to this page.
        boxes = ShortcutStore.getInstance().queryShortcuts(new ShortcutFactory() {
            @Override
            public ShortcutInfo createShortcut(int id, String name) {
                return new BoostBoxManageItem(BoostBoxManagePage.this, id, name);
            }
        });
        listAdapter.notifyDataSetChanged();
        boolean empty = boxes.isEmpty();
        // The empty hint is shown exactly when the query returned no boxes, and hidden again as
        // soon as one exists.
        emptyLayout.setVisibility(empty ? VISIBLE : GONE);
    }

    @Override
    public final void onShow(boolean restored, PooledMap extras) {
        if (!restored) {
            // Only a fresh show re-reads the counter; a restored show keeps the earlier decision.
            // With the counter at 2 the prompt is still allowed; at 3 it is not.
            shouldShowShortcutPrompt = 
                    PrefsUtils.getInt("default", "boost_box_shortcut_created_prompt_count", 0)
                            < 3;
        }
        // Every show starts outside edit mode.
        inManageMode = false;
        // Missing extras, or extras without key 10005, reload the list; only an explicit false
        // under 10005 skips the reload.
        if (extras == null ? true : extras.getOrDefault(10005, Boolean.valueOf(true))) {
            refreshList();
        }
        floatLayer.resetMargins();
        // Paired with removeObserver in onCleanup.
        App.instance.getEventDispatcher().addObserver(appStateListener);
    }

    @Override
    public final void onDismiss(boolean restored, PooledMap extras) {
        if (!restored) {
            // A non-restored dismiss logs the entry event, writes false to the new-feature
            // preference and sets up a type-9 transition on the float icon.
            Log2.logEvent("BoostBox.APEnterBox");

            PrefsUtils.putBoolean(
                    "default",
                    "boost_box_new_feature_ver",
                    false);

            TransitionSet.createWithType(9, new Object[]{floatAddIcon})
                    .setEndTarget(Float.valueOf(180.0F))
                    .setLoopDelay(250)
                    .applyInterpolator(Easings.easeOutPower(0.5f))
                    .setEndDelay(1)
                    .getBaseDuration();
        } else if (extras == null ? false : true) {
            // Key 10001 carries the box id; the -1 default means no id was passed, and nothing is
            // announced.
            int boostBoxId = extras.getOrDefault(10001, Integer.valueOf(-1));
            if (boostBoxId != -1) {
                // The dialog needs all three conditions: the prompt still allowed, 10005
                // explicitly true and 10006 equal to 3. If only the 10006 check passes, the toast
                // branch runs; otherwise nothing is shown.
                if (shouldShowShortcutPrompt && extras.getOrDefault(10005, Boolean.valueOf(false))
                        && extras.getOrDefault(10006, Integer.valueOf(-1)) == 3) {
                    String boxName = ShortcutStore.getInstance().getShortcutName(boostBoxId);
                    // The dialog's icon is composed from the package names of the box's apps,
                    // queried from the store for this id with a second argument of 4.
                    Bitmap icon = BoostBoxHelper.buildIcon(AppEntry.toPackageNames(
                            ShortcutStore.getInstance().queryAppEntries(
                                                boostBoxId,
                                                4)));
                    ShortcutDialog dialog = new ShortcutDialog(getContext());
                    dialog.bindShortcut(icon, boxName);
                    dialog.show();

                    // Clearing the flag and incrementing the counter count this dialog toward the
                    // limit of 3 checked in onShow: the third display raises the count to 3, and
                    // later fresh shows skip the dialog.
                    shouldShowShortcutPrompt = false;
                    PrefsUtils.increment(
                            "default",
                            "boost_box_shortcut_created_prompt_count");
                    Log2.logEvent("BoostBox.APCreate");
                } else if (extras.getOrDefault(10006, Integer.valueOf(-1)) == 3) {
                    String boxName = ShortcutStore.getInstance().getShortcutName(boostBoxId);
                    // The resource string is a format pattern whose first placeholder receives the
                    // box name.
                    String notice = String.format(
                            getResources().getString(R.string.boost_box_shortcut_has_been_created),
                            boxName);
                    Toast.makeText(AppContext.getAppContext(), notice, Toast.LENGTH_SHORT).show();
                    Log2.logEvent("BoostBox.APCreate");
                }
            }
        }
    }

    @Override
    public final void onCleanup() {
        App.instance.getEventDispatcher().removeObserver(appStateListener);

        // Leaves edit mode directly, without the adapter notification that exitEditMode sends.
        if (inManageMode) {
            inManageMode = false;
            setFocusableInTouchMode(false);
        }
        InputMethodUtils.hideKeyboard(findFocus());
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent e) {
        final int keyCode = e.getKeyCode();
        boolean consumed = false;
        // Running before the IME lets back leave edit mode ahead of the keyboard's own handling;
        // only ACTION_DOWN is consumed here, so the matching ACTION_UP still goes to super.
        if (inManageMode && keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
            exitEditMode();
            consumed = true;
        } else {
            consumed = super.dispatchKeyEventPreIme(e);
        }
        return consumed;
    }

    /**
     * Both edit-mode methods do nothing when the flag already has the target value; otherwise they
     * switch touch-mode focusability along with the flag and redraw the rows.
     */
    final void enterEditMode() {
        if (!inManageMode) {
            inManageMode = true;
            setFocusableInTouchMode(true);
            listAdapter.notifyDataSetChanged();
        }
    }

    final void exitEditMode() {
        if (inManageMode) {
            inManageMode = false;
            setFocusableInTouchMode(false);
            listAdapter.notifyDataSetChanged();
        }
    }

}
