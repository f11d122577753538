/*
 * Builds a vertical panel with a title bar above either a tree list of folders on external storage
 * or a placeholder shown when no storage is mounted, and lets the user protect folders by ticking
 * their check boxes. refresh() picks the tree root, recomputes whether protection is allowed,
 * swaps the list or placeholder into the layout and restores any scroll offset saved for that
 * root. The root is a path given earlier to setPath if it still exists, otherwise the primary or
 * secondary storage root. Each tick or untick updates the item's lock flag, stores or deletes the
 * path through FolderDao, shows a short toast and redraws the list.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Hashtable;

import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.utils.StorageUtils;
import com.ucweb.master.utils.StoragePaths;
import com.ucweb.ui.util.DensityUtil;
import mobi.uclean.R;

@SuppressLint("ViewConstructor")
public class FileMgrWidget extends LinearLayout implements
        android.widget.AdapterView.OnItemClickListener,
        android.widget.AdapterView.OnItemLongClickListener {
    private NavigationBar navBar;

    /**
     * Stays null until setPath gets a non-null path; scrollToPath needs it to find a root's list
     * position.
     */
    StorageRootList navigator;
    /**
     * Initial root guess (external storage directory plus a separator); refresh overwrites it
     * whenever storage is mounted.
     */
    private String currentPath = (new StringBuilder(String.valueOf(FileUtils.EXTERNAL_STORAGE_DIR)))
            .append(File.separator).toString();
    /**
     * Requested root from setPath; refresh uses it only if it exists on disk, else falls back to
     * currentPath.
     */
    private String pendingPath = null;
    UcTreeListView listView = null;
    private View noSdcardView = null;
    /**
     * Set by refresh; when true, protected paths outside the primary storage path are saved with
     * flag 1 instead of 0.
     */
    boolean useExternalStorage = false;
    private TouchPointTracker touchListener = new TouchPointTracker();
    FileItem rootNode = null;
    /**
     * Scroll offsets keyed by folder path; refresh restores the entry for the current root.
     */
    Hashtable<String, ScrollPosition> scrollPositions = null;
    private FileTreeAdapter listAdapter = null;
    /**
     * Cleared by updateProtectState when protecting would apply to the shared storage root.
     */
    boolean allowProtect = true;
    CheckBoxListener itemCheckListener = new CheckBoxListener() {

        @Override
        public final void onCheckedChanged(UcCheckBox box,
                boolean checked) {
            // The item is read from the box tag; boxes without a tag are ignored.
            FileItem fileItem = (FileItem) box.getTag();
            if (fileItem != null) {
                String pathString = fileItem.getPath();
                if (checked) {
                    // Example: with secondary storage present, a path not under the primary
                    // storage path is saved with 1; any path is saved with 0 when there is no
                    // secondary storage.
                    int secondSdcard = 0;
                    if ((FileMgrWidget.this.useExternalStorage)
                            && (!pathString.startsWith(StoragePaths
                                    .getStoragePath()))) {
                        secondSdcard = 1;
                    }

                    fileItem.setLocked(true);

                    FolderDao.getInstance().saveFolder(pathString,
                            secondSdcard);

                    UcToast.showMessage(
                            FileMgrWidget.this.getContext(),
                            FileMgrWidget.this.getResources().getString(
                                    R.string.settings_folder_protected),
                            ToastDuration.Short);

                } else {
                    fileItem.setLocked(false);

                    FolderDao.getInstance().deleteFolder(pathString);
                    UcToast.showMessage(
                            FileMgrWidget.this.getContext(),
                            FileMgrWidget.this.getResources().getString(
                                    R.string.settings_folder_unprotected),
                            ToastDuration.Short);
                }
                // Redraws after either branch so the list shows the item's new lock state.
                FileMgrWidget.this.listView.notifyDataChanged();
            }
        }

    };

    LayoutInflater inflater;
    public FileMgrWidget(Context context) {
        super(context);
        inflater = null;
        inflater = LayoutInflater.from(context);
        // 1 is vertical, stacking the title bar above the list or placeholder.
        setOrientation(1);
        Context viewContext = getContext();
        this.navBar = new NavigationBar(viewContext);
        int navBarHeight = (int) viewContext.getResources().getDimension(R.dimen.page_top_container_height);
        addView(this.navBar, new LinearLayout.LayoutParams(-1, navBarHeight));
        // Inflated without a parent; refresh adds it only while storage is not mounted.
        this.noSdcardView = LayoutInflater.from(viewContext).inflate(R.layout.filemgr_no_sdcard, null);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setPadding(0, 0, 0, 0);
        ((TextView) this.noSdcardView.findViewById(R.id.filemgr_tv_no_sdcard)).setText(getResources().getString(
                R.string.memory_tips_sd_nohave));
        this.scrollPositions = new Hashtable();
        this.listView = new UcTreeListView(viewContext);
        this.listAdapter = new FileTreeAdapter(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnTouchListener(this.touchListener);
        Resources resources = getResources();
        setBackgroundColor(resources.getColor(R.color.white));
        this.listView.setListDivider(new ColorDrawable(resources.getColor(R.color.listview_divider)));
        this.listView.setListDividerHeight(DensityUtil.dpToPx(1.0f));
        ((TextView)this.noSdcardView.findViewById(R.id.filemgr_tv_no_sdcard)).setTextColor(resources.getColor(R.color.text_shadow));
        ((ImageView)this.noSdcardView.findViewById(R.id.filemgr_img_no_sdcard)).setImageDrawable(resources.getDrawable(R.drawable.ic_filemgr_no_sdcard));
        this.navBar.setTitle(getResources().getString(
                R.string.folder_white_list_edit));
        ((TextView) this.noSdcardView.findViewById(R.id.filemgr_tv_no_sdcard)).setText(getResources().getString(
                R.string.memory_tips_sd_nohave));
    }

    /**
     * Does nothing to the tree while storage is unmounted; it only swaps in the placeholder, so
     * earlier tree state stays until storage returns.
     */
    public final void refresh() {
        if (StorageUtils.isExternalMounted()) {
            currentPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();

            // With a secondary volume, the tree starts at the shared storage root rather than the
            // primary card directory.
            useExternalStorage = StorageUtils.hasSecondaryStorage();
            if (useExternalStorage) {
                currentPath = StoragePaths.getStorageRoot();
            }
            TextUtils.isEmpty(currentPath);
            if (pendingPath != null) {
                rootNode = createFileNode(pendingPath);
            }
            // If pendingPath no longer exists, createFileNode returned null and the default root
            // is used instead.
            if (pendingPath == null || rootNode == null) {
                rootNode = createFileNode(currentPath);
            }

            // Must run after rootNode is chosen, since the rule depends on the root's path.
            updateProtectState();
            // Both views come out before one goes back in, so the panel never shows the list and
            // the placeholder together.
            if (indexOfChild(listView) >= 0) {
                removeView(listView);
            }
            removeView(noSdcardView);
            if (listView != null) {
                listView.setAdapter(listAdapter, rootNode,
                        createFileNode(currentPath));
                // Offsets are looked up by the root's path, so each root remembers its own
                // position.
                ScrollPosition scrollPosition = (ScrollPosition) scrollPositions
                        .get(rootNode.getPath());
                if (scrollPosition != null) {
                    listView.restoreScroll(scrollPosition.scrollX,
                            scrollPosition.scrollY);
                }
                addView(listView);
                setEnabled(true);
            }
        } else {

            if (indexOfChild(listView) >= 0) {
                removeView(listView);
            }
            if (indexOfChild(noSdcardView) < 0) {
                addView(noSdcardView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Protection is disallowed only when the root equals the storage root (ignoring case) and a
     * secondary volume exists; a null root allows it.
     */
    final void updateProtectState() {
        if (rootNode != null
                && rootNode.getPath().equalsIgnoreCase(
                        StoragePaths.getStorageRoot())
                && StorageUtils.hasSecondaryStorage()) {
            allowProtect = false;
        } else {
            allowProtect = true;
        }
    }

    // Remembers the scroll offset of a folder; a zero offset forgets it.
    final void saveScrollPosition(String path, int scrollX, int scrollY) {
        if (scrollX == 0 && scrollY == 0) {
            if (scrollPositions.containsKey(path)) {
                scrollPositions.remove(path);
            }
        } else {
            ScrollPosition scrollPosition = new ScrollPosition(this, scrollX, scrollY);
            scrollPositions.put(path, scrollPosition);
        }
    }

    /**
     * Passing null clears the request so the next refresh uses the default root, and leaves the
     * navigator unchanged.
     */
    public final void setPath(String path) {
        pendingPath = path;
        if (pendingPath != null) {
            navigateTo(pendingPath);
        }
    }

    /**
     * Puts the target's row 100 pixels below the top of the list; does nothing if no navigator
     * exists or the path is not one of its roots.
     */
    public final void scrollToPath(String targetPath) {
        if (navigator != null) {
            int indexOfRoot = navigator.indexOfRoot(targetPath);
            if (indexOfRoot >= 0) {
                listView.getListView().setSelectionFromTop(indexOfRoot, 100);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
            View view, int position, long id) {
        // Returns false so long presses are not consumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

    }
    final void navigateTo(String targetPath) {
        // Keeps the current navigator when the target is already one of its roots, avoiding a
        // rebuild.
        if (navigator == null || !navigator.isRootPath(targetPath)) {
            navigator = new StorageRootList(this, targetPath);
        }
    }

    /**
     * Pairs drawables[i] with states[i] in order; when drawn, the first matching state set wins,
     * so more specific sets must come first.
     */
    protected static StateListDrawable createStateDrawable(
            Drawable[] drawables, int[]... states) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (drawables.length != states.length) {
            // Mismatched lengths throw before any state is added.
            throw new IllegalArgumentException();
        }
        int stateCount = drawables.length;
        for (int i = 0; i < stateCount; i++) {
            stateListDrawable.addState(states[i], drawables[i]);
        }
        return stateListDrawable;
    }

    /**
     * Returns null for a null or empty path or one that does not exist; refresh relies on that
     * null to fall back to another root.
     */
    static FileItem createFileNode(String filePath) {
        FileItem fileItem = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                fileItem = new FileItem(file);
            }
        }
        return fileItem;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the list from the layout when the widget leaves the window; refresh adds it
        // back.
        if (listView != null)
            removeView(listView);
    }

    /**
     * Forwards the listener to the title bar's left button.
     */
    public void setLeftButtonListener(View.OnClickListener listener) {
        navBar.setLeftButtonListener(listener);
    }

}
