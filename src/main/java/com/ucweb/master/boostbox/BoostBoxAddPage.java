/*
 * Shows installed apps that the user ticks to fill an app box, then saves the choice in
 * ShortcutStore or hands it back to the page that opened this one. onShow resets the page from its
 * arguments or from an intent, picks a mode and starts InstalledAppLoader. Each row click flips an
 * item's added flag, and in mode 2 the click also writes the change to the store at once. Done, or
 * Yes in the exit dialog, runs saveBox before returnResult; saveBox stores the name, the category
 * and the ticked apps and creates the home screen entry. returnResult either saves to the category
 * and dispatches the router's pending work, when the category came from an intent, or pops the
 * page with the selection, category and mode as result arguments.
 */
package com.ucweb.master.boostbox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.MainRouter;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.shortcut.ShortcutResult;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CancelableEditText;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.ui.view.ExeclusiveFocusFrameLayout;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.InputMethodUtils;
import com.ucweb.ui.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

/**
 * The page is built in code: a navigation bar with a Done button, a name row with an icon, a
 * divider and the app list, with a centered tip laid over them in a frame.
 */
public class BoostBoxAddPage extends SceneViewBase {
  private NavigationBar navigationBar;
  private FrameLayout contentContainer;
  private LinearLayout inputRow;

  private View divider;
  private UcListView listView;
  private ProImageView iconView;
  private Button confirmButton;
  /**
   * Box name input; saveBox reads it and uses getDefaultName when it is empty.
   */
  CancelableEditText nameEditText;
  TextView emptyTip;
  BoostBoxAddAdapter adapter;
  /**
   * One entry per app row, holding its package name and added flag; onShow sets it to null, and
   * while it is null saveBox does nothing and hasSelectedItem returns false.
   */
  List<BoostBoxAddItem> items;
  LayoutInflater inflater;

  /** mode of this page: 2 edits an existing box in place, 3 creates a new box, 1 hands the selection back. */
  int mode = 2;
  /** id of this category. */
  int categoryId = -1;
  /** set once the page saves its selection to the category. */
  boolean saving = false;
  /**
   * Number of apps already in the category when the page was shown; saveToCategory rebuilds the
   * icon only while this is below 4, then resets it to 0.
   */
  private int categoryItemCount;
  /** packages passed in with the page arguments by {@link #onShow(boolean, PooledMap)}; null otherwise. */
  List<String> pendingItems;
  /**
   * True only when the category came from an intent; it makes returnResult save to the category
   * and dispatch the router instead of popping the page with a result.
   */
  private boolean openedFromCategory;

  /**
   * Created with the field, before the constructor body runs, so it is ready when the list view is
   * set up.
   */
  AdapterView.OnItemClickListener itemClickListener = new RowClickListener(this);

  /**
   * save & return.
   *
   * @param added if apps are added.
   */
  final void returnResult(boolean added) {
    // A page opened for a category from an intent returns nothing; its mode is 2, so clicks were
    // already written to the store, and saveToCategory refreshes the entry before the router runs
    // its pending work.
    if (openedFromCategory) {
      saveToCategory();
      InstanceCache.getInstance(MainRouter.class).dispatchPending();
    } else {
      // Result keys: 10005 says whether apps were added, 10001 holds the category id, 10006 the
      // mode, and 10002 the selected apps in mode 1.
      final PooledMap resultArgs = PooledMap.obtain();
      resultArgs.put(10005, added);
      resultArgs.put(10001, categoryId);
      resultArgs.put(10006, mode);

      // Only mode 1 returns the apps themselves, in list order; for example, items A (added), B
      // and C (added) give entries for A and C.
      if (mode == 1 && items != null) {
        List<AppEntry> result = new ArrayList<AppEntry>();

        for (BoostBoxAddItem item : items) {
          if (item.added) {
            result.add(new AppEntry(item.packageName));
          }
        }
        resultArgs.put(10002, result);
      }
      InstanceCache.getInstance(PageFactory.class).popPage(resultArgs);
    }
  }

  /**
   * ask user before exit, if a new box is being created with apps selected.
   */
  protected final void confirmExit() {
    boolean selected = hasSelectedItem();
    // Only a new box (mode 3) with at least one ticked app asks first; every other exit returns at
    // once, with added set to whether anything is ticked.
    if (mode == 3 && selected) {
      final CustomDialog dialog = new CustomDialog(getContext());
      dialog.setIcon(ThemeManager.getTheme().getDrawable(1607638055));
      dialog.setMessage(R.string.boost_box_addpage_question_before_exit);
      // Cancel and the back key only close the dialog and keep the page; No leaves without saving;
      // Yes saves the box, then leaves.
      dialog.setOnCancelListener(new DialogCancelListener(this, dialog));
      dialog.setLeftButton(R.string.no, new DialogNoListener(this, dialog));
      dialog.setRightButton(R.string.yes, new DialogYesListener(this, dialog));
      dialog.setOnKeyListener(new DialogBackKeyListener(this, dialog));
      dialog.show();
    } else {
      returnResult(selected);
    }
  }

  /**
   * saves the entered name and the selected apps as a box and puts its entry on the home screen.
   */
  static void saveBox(BoostBoxAddPage page) {
    // if list is not ready, nothing is saved.
    if (null != page.items) {
      // get the category name.
      String name = page.nameEditText.getText().toString();
      // An empty field, for example after the user cleared the prefilled name, takes
      // getDefaultName, whose text depends on whether any box exists yet.
      if (TextUtils.isEmpty(name)) {
        name = page.getDefaultName();
      }

      int newCategoryId;
      // -1 means there is no box yet, so a fresh id comes from the store; otherwise the existing
      // box is updated under its own id.
      if (page.categoryId == -1) {
        newCategoryId = ShortcutStore.getInstance().nextCategory();
      } else {
        newCategoryId = page.categoryId;
      }

      // save the category data.
      ShortcutStore.getInstance().addShortcut(newCategoryId, name);
      // Kept on the page so that returnResult reports the new id under key 10001.
      page.categoryId = newCategoryId;
      // save the data.
      for (BoostBoxAddItem item : page.items) {
        if (item.added) {
          ShortcutStore.getInstance().addApp(page.categoryId, item.packageName);
        }
      }
      // create home screen entry.
      BoostBoxHelper.createShortcut(page.categoryId, name, (List) null);

      // report the first box creation once.
      if (!PrefsUtils.getBoolean("default", "boost_box_created_box", false)) {
        Log2.logEventWithArgs("BoostBox.info", "BoostBox.Create", "appmanager");

        PrefsUtils.putBoolean("default", "boost_box_created_box", true);
      }
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    // Children, such as the name field, get the key first.
    boolean result = super.dispatchKeyEvent(keyEvent);

    // Only a back press that nothing else handled, on key down, is taken here; it is marked
    // handled and confirmExit runs 100 ms later on the main looper.
    if (!result && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      result = true;
      MainLooperScheduler.postDelayed(new ConfirmExitTask(this), 100L);
    }
    return result;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    //clear data
    if (null != this.items && !this.items.isEmpty()) {
      // Emptying the list and refreshing the adapter leaves the list blank once the page is
      // detached; after that hasSelectedItem returns false.
      this.items.clear();
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Reads the category from the host activity's intent, then builds the view tree in code and
   * applies texts and colours; onShow later resets the mode and the category.
   */
  public BoostBoxAddPage(Context context) {
    super(context);

    if(context instanceof Activity) {
      Intent intent = ((Activity)context).getIntent();
      if (null != intent) {
        readCategoryFromIntent(intent);
      }
    }
    inflater = LayoutInflater.from(context);

    setFocusableInTouchMode(true);
    Resources resources = getResources();

    setFocusableInTouchMode(true);
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

    contentContainer = new ExeclusiveFocusFrameLayout(context);
    LinearLayout layout = new LinearLayout(context);
    // 1 is LinearLayout.VERTICAL, so the bar, the name row, the divider and the list stack from
    // top to bottom.
    layout.setOrientation(1);

    navigationBar = new NavigationBar(context);
    int navigationHeight = (int) resources.getDimension(R.dimen.page_top_container_height);
    navigationBar.setLeftButtonListener(new BackButtonListener(this));

    confirmButton = new Button(context);
    // Unit 0 is pixels, so the dimension is used as it is already scaled.
    confirmButton.setTextSize(0, resources.getDimensionPixelSize(R.dimen.boost_box_add_page_confirm_text_size));
    confirmButton.setOnClickListener(new DoneButtonListener(this));
    navigationBar.addRightView(confirmButton);

    inputRow = new LinearLayout(context);
    inputRow.setFocusableInTouchMode(true);
    inputRow.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.boost_box_add_page_item_height)));
    inputRow.setGravity(Gravity.CENTER_VERTICAL);
    // 0 is horizontal, so the icon and the name field share one row.
    inputRow.setOrientation(0);
    iconView = new ProImageView(context);
    int iconSize = getResources().getDimensionPixelSize(R.dimen.boost_box_add_page_btn_size);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
    iconParams.leftMargin = iconParams.rightMargin = resources.getDimensionPixelSize(R.dimen.boost_box_add_page_editflag_marginx);
    iconView.setLayoutParams(iconParams);

    nameEditText = new CancelableEditText(context);
    // Selecting all on focus lets typing replace the prefilled name at once.
    nameEditText.setSelectAllOnFocus(true);
    nameEditText.setTextSize(0, resources.getDimensionPixelSize(R.dimen.boost_box_add_page_edittext_size));
    // A width of 0 with weight 1 gives the field all the width left after the icon.
    nameEditText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    inputRow.addView(iconView);
    inputRow.addView(nameEditText);

    divider = new View(context);

    listView = new UcListView(context);
    listView.setDividerHeight(0);
    listView.setDivider(null);

    items = new ArrayList<BoostBoxAddItem>();
    adapter = new BoostBoxAddAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);

    layout.addView(navigationBar, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationHeight));
    layout.addView(inputRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    // Math.min caps the divider at one pixel: a 2 px dimension gives 1, and a 0 px dimension gives
    // 0.
    layout.addView(divider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.min(1, resources
        .getDimensionPixelSize(R.dimen.boost_box_folder_divider_height))));
    layout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    emptyTip = new TextView(context);
    emptyTip.setTextSize(0, resources.getDimensionPixelSize(R.dimen.boost_box_add_page_empty_tip_size));
    emptyTip.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    emptyTip.setVisibility(View.GONE);

    contentContainer.addView(layout);
    // Because it is added after the layout, the tip is drawn on top of it, centered.
    contentContainer.addView(emptyTip);
    addView(contentContainer, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    setupDefaultTheme();
  }

  private void setupDefaultTheme() {
    Resources resources = getResources();
    navigationBar.setTitle(resources.getString(R.string.boost_box_add_title));
    // The hint shows the same default name that saveBox uses if the field stays empty.
    nameEditText.setHint(getDefaultName());
    confirmButton.setText(R.string.done);
    emptyTip.setText(resources.getString(R.string.boost_box_add_page_no_apps_tip));

    // Widget background.
    resources  = getResources();
    divider.setBackgroundColor(resources.getColor(R.color.divider_bg));
    confirmButton.setBackgroundDrawable(ViewHelper.createTransparentDrawable());
    confirmButton.setTextColor(resources.getColor(R.color.white));
    emptyTip.setTextColor(resources.getColor(R.color.secondary_textcolor));
    setBackgroundColor(resources.getColor(R.color.white));

    iconView.setImage(ThemeManager.getTheme().getDrawable(1579263637));
    nameEditText.setBackgroundDrawable(null);
    nameEditText.setHintTextColor(resources.getColor(R.color.edit_hint));
    nameEditText.setTextColor(resources.getColor(R.color.boost_box_manage_category_title));
  }

  /**
   * Returns the first-box name when the store has no boxes (a count of 0), and the unnamed-box
   * name for any count above 0.
   */
  final String getDefaultName() {
    return getResources().getString(
        ShortcutStore.getInstance().countShortcuts() == 0 ? R.string.boost_box : R.string.boost_box_unnamed);
  }

  private void readCategoryFromIntent(Intent intent) {
    // A missing extra gives -1, and then the mode and openedFromCategory stay as they were.
    categoryId = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);

    // a category without a name gets the next free box name.
    if (categoryId != -1) {
      // A category with no stored name first gets the next box name, so saveToCategory's
      // hasShortcutName check can pass for it.
      if (!ShortcutStore.getInstance().hasShortcutName(categoryId)) {
        ShortcutStore.getInstance().addShortcut(categoryId,
            BoostBoxHelper.nextBoxName());
      }
    }

    if (categoryId != -1) {
      mode = 2;
      openedFromCategory = true;
    }
  }

  @Override
  public final void onShow(boolean first, PooledMap args) {
    // The page is cached: only an intent at key 50 below opens it for a box again.
    openedFromCategory = false;
    // Every show starts with an empty name, no pending apps, mode 2 and no category, so nothing
    // carries over from the last use.
    nameEditText.setText("");
    pendingItems = null;

    // configurations.
    mode = 2;
    categoryId = -1;
    if (null != args) {
      // Key 50 holds an intent; when it is present, its category wins and keys 10001, 10006 and
      // 10002 are not read.
      final Intent intent = args.getOrDefault(50, null);
      if (null != intent) {
        // this branch is used for redirect.
        readCategoryFromIntent(intent);
      }
      else {
        // Missing keys default to no category and mode 2.
        categoryId = args.getOrDefault(10001, Integer.valueOf(-1)).intValue();
        mode = args.getOrDefault(10006, Integer.valueOf(2)).intValue();
        if (mode == 2) {
          int category = categoryId;
        }

        pendingItems = args.getOrDefault(10002, null);
      }
    }

    // sync view.
    categoryItemCount = 0;
    if (categoryId != -1) {
      // Counted before any click on this showing, so saveToCategory can tell whether the box was
      // already full.
      categoryItemCount = ShortcutStore.getInstance().countApps(categoryId);
    }
    // Dropping the old list and refreshing leaves the list empty until a new list is assigned.
    items = null;
    if (null != adapter) {
      adapter.notifyDataSetChanged();
    }
    int visibility = View.GONE;
    // Only mode 3 shows the Done button, the name row and the divider and pre-fills the next box
    // name; modes 1 and 2 hide all three.
    if (mode == 3) {
      nameEditText.setText(BoostBoxHelper.nextBoxName());
      visibility = View.VISIBLE;
    }
    confirmButton.setVisibility(visibility);
    inputRow.setVisibility(visibility);
    divider.setVisibility(visibility);

    // begin loading.
    saving = false;
    // Starts InstalledAppLoader for this page with no parameters.
    new InstalledAppLoader(this).execute(new Void[0]);
  }

  private void saveToCategory() {
    // saving marks that the selection has been committed; onShow clears it.
    saving = true;

    // rebuild the home screen entry only if apps are selected and the category wasn't full.
    if (null != items
        && categoryItemCount < 4
        && hasSelectedItem()
        && ShortcutStore.getInstance().hasShortcutName(categoryId)) {
      final int category = categoryId;
      String name = ShortcutStore.getInstance().getShortcutName(category);

      TextUtils.isEmpty(name);
      String message = "category is " + category;

      if (!TextUtils.isEmpty(name)) {
        // The entry is built first without an icon.
        final ShortcutResult result =
            BoostBoxHelper.buildShortcut(category, name, (Bitmap) null);

        // A valid result gets an icon made from the package names that a query of the box's apps,
        // limited to 4, returns from the store.
        if (result.isValid()) {
          result.setIcon(BoostBoxHelper.buildIcon(AppEntry.toPackageNames(
              ShortcutStore.getInstance().queryAppEntries(category, 4))));
        }
      }
    }
    // Reset so that a later call on the same showing no longer sees the old count.
    categoryItemCount = 0;
  }

  @Override
  public final void onCleanup() {
    // Cleanup also runs the category save, so the entry can be refreshed even when returnResult
    // was not called.
    saveToCategory();
  }

  /**
   * Returns true at the first ticked item, and false when the list is null or empty or nothing is
   * ticked.
   */
  private boolean hasSelectedItem() {
    if(null != items) {
      for(BoostBoxAddItem item : items) {
        if(item.added)
          return true;
      }
    }
    return false;
  }

  /**
   * Handles clicks on list rows for the page it was created with.
   */
  static final class RowClickListener implements AdapterView.OnItemClickListener {
    final BoostBoxAddPage page;

    RowClickListener(BoostBoxAddPage page) {
      this.page = page;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
      // Each row carries its item as the view tag; a row without one is ignored.
      BoostBoxAddItem item = (BoostBoxAddItem)view.getTag();
      if(null != item) {
        // Each click flips the flag; for example, an added row becomes not added and, in mode 2,
        // is removed from the box, while in modes 1 and 3 only the flag changes, for saveBox or
        // returnResult to use later.
        if(item.added) {
          item.added = false;
          // in mode 2 the box is changed immediately.
          if(page.mode == 2)
            ShortcutStore.getInstance().removeApp(page.categoryId, item.packageName);
        } else {
          item.added = true;
          if(page.mode == 2)
            ShortcutStore.getInstance().addApp(page.categoryId, item.packageName);
        }
        ((BoostBoxAddItemView)view).setAddState(item.added);
      }
    }
  }

  /**
   * Sends the navigation bar's back button straight to confirmExit, with no delay, unlike the
   * hardware back key.
   */
  static final class BackButtonListener implements View.OnClickListener {
    final BoostBoxAddPage page;

    BackButtonListener(BoostBoxAddPage page) {
      this.page = page;
    }

    @Override
    public final void onClick(View view) {
      page.confirmExit();
    }
  }

  static final class DoneButtonListener implements View.OnClickListener {
    final BoostBoxAddPage page;

    DoneButtonListener(BoostBoxAddPage page) {
      this.page = page;
    }

    @Override
    public final void onClick(View view) {
      // Hides the keyboard before saving, using the child that has focus.
      InputMethodUtils.hideKeyboard(page.getFocusedChild());
      // saveBox must come first: it assigns the new category id that returnResult then reports
      // under key 10001.
      BoostBoxAddPage.saveBox(page);
      page.returnResult(true);
    }
  }

  static final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BoostBoxAddPage page;
    private final CustomDialog dialog;

    DialogCancelListener(BoostBoxAddPage page, CustomDialog dialog) {
      this.page = page;
      this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
      // Cancelling only closes the dialog; the page stays open with its selection.
      dialog.dismiss();
    }
  }

  static final class DialogNoListener implements View.OnClickListener {
    final BoostBoxAddPage page;
    private final CustomDialog dialog;

    DialogNoListener(BoostBoxAddPage page, CustomDialog dialog) {
      this.page = page;
      this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
      dialog.dismiss();
      // Leaving through No saves nothing and reports that no apps were added.
      page.returnResult(false);
    }
  }

  static final class DialogYesListener implements View.OnClickListener {
    final BoostBoxAddPage page;
    private final CustomDialog dialog;

    DialogYesListener(BoostBoxAddPage page, CustomDialog dialog) {
      this.page = page;
      this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
      dialog.dismiss();
      // Uses the same save-then-return order as the Done button.
      BoostBoxAddPage.saveBox(page);
      page.returnResult(true);
    }
  }

  static final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final BoostBoxAddPage page;
    private final CustomDialog dialog;

    DialogBackKeyListener(BoostBoxAddPage page, CustomDialog dialog) {
      this.page = page;
      this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyEvent) {
      // Closes the dialog when back is released but returns false, so the event is not consumed
      // here.
      if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
        dialog.dismiss();
      }
      return false;
    }
  }

  static final class ConfirmExitTask implements Runnable {
    final BoostBoxAddPage page;

    ConfirmExitTask(BoostBoxAddPage page) {
      this.page = page;
    }

    @Override
    public final void run() {
      // Runs on the main looper 100 ms after a back press that nothing else handled.
      page.confirmExit();
    }
  }
}
