/*
 * Shows the ignored folders in two groups, read from FolderDao under ids 0 and 1, as an expandable
 * list with a floating action button. When both groups are empty it shows a centred placeholder
 * image instead. The whole view tree is rebuilt on every onShow. The action button and the
 * placeholder open page 18 of MainScene with no data. Tapping a folder opens the same page with
 * the folder's parent under key 1 and its full path under key 2, the keys
 * FolderIgnoreListEditPage.onShow reads.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.BootsActionButton;
import com.ucweb.master.ui.view.BootsButtonDragLayer;
import com.ucweb.master.ui.view.CustomExpandListView;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.ui.theme.ThemeColors;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import java.io.File;
import java.util.List;

import mobi.uclean.R;

public class FolderIgnoreListPage extends SceneViewBase
{
    /**
     * Recreated on every onShow. The child click listener reads this field, so it must always
     * refer to the adapter of the current list.
     */
    FolderIgnoreListAdapter adapter;
    private NavigationBar navBar;
    private CustomExpandListView listView;
    private BootsButtonDragLayer dragLayer;
    private BootsActionButton actionButton;
    private ProImageView emptyImage;

    /**
     * Shared by the action button and the empty placeholder, so both open the editor page without
     * extra data.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class),
                    18);
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public final boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

            // i is the group index and i1 the child index. The child is the stored folder path.
            String path = (String) adapter.getChild(i, i1);

            if (path != null)
            {
                final File f = new File(path);
                // File.getParent returns null for a path with no separator, and in that case null
                // is what gets stored under key 1.
                final String parentPath = f.getParent();

                PooledMap extraData = PooledMap.obtainWith(1, parentPath);
                extraData.put(2, path);

                InstanceCache.getInstance(PageFactory.class).showPage(
                        InstanceCache.getInstance(MainScene.class),
                        18,
                        extraData
                );
            }

            // Returning false leaves the click to the list's default handling.
            return false;
        }
    };


    public FolderIgnoreListPage(Context context)
    {
        super(context);
    }

    @Override
    public final void onShow(boolean isResultCame, PooledMap extraData)
    {

        // Because each show rebuilds everything, the old views are removed first so a second copy
        // is not stacked on top.
        if (getChildCount() > 0)
        {
            removeAllViews();
        }

        final Context context = getContext();

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );

        //add nav bar
        navBar = new NavigationBar(context);
        int header_height = (int) (context.getResources().getDimension(R.dimen.page_top_container_height));
        container.addView(navBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                header_height)

        );

        // The listener is set on the whole navigation bar, so a tap anywhere on the bar goes back.
        navBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        listView = null;
        adapter = null;

        final FrameLayout contentLayout = new FrameLayout(context);
        container.addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );

        Resources res = getResources();
        listView = new CustomExpandListView(context);
        listView.setDivider(new ColorDrawable(res.getColor(R.color.divider_bg)));
        listView.setChildDivider(new ColorDrawable(res.getColor(R.color.divider_bg)));

        listView.setDividerHeight((int) res.getDimension(R.dimen.divider_line_height));
        adapter = new FolderIgnoreListAdapter(this);
        listView.setAdapter(adapter);


        listView.setOnChildClickListener(childClickListener);

        contentLayout.addView(listView);

        //drag layer
        dragLayer = new BootsButtonDragLayer(context);
        actionButton = dragLayer.getActionButton();

        // The drag layer is added after the list, so it and its button are drawn on top of the
        // rows.
        contentLayout.addView(dragLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        actionButton.setOnClickListener(clickListener);

        // placeholder image shown when both folder lists are empty
        emptyImage = new ProImageView(context);
        final int imageSize_px = DensityUtil.dpToPx(36.0f);

        // The 36dp placeholder is added last and centred, so it sits above both the list and the
        // drag layer.
        contentLayout.addView(emptyImage, new FrameLayout.LayoutParams(imageSize_px, imageSize_px, Gravity.CENTER));
        emptyImage.setOnClickListener(clickListener);

        res = getResources();
        setBackgroundColor(res.getColor(R.color.activity_bg_color));
        ThemeColors colors = ThemeManager.getTheme();

        navBar.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.page_background)));
        listView.setSelector(res.getDrawable(R.drawable.listview_item_selector));


        emptyImage.setImage(res.getDrawable(R.drawable.folder_ignore_empty));
        // The placeholder is tinted with a colour from the current theme.
        emptyImage.setTint(colors.getColor(1389654324));
        res = getResources();
        navBar.setTitle(res.getString(R.string.folder_white_list));

        actionButton.setButtonText(res.getString(R.string.folder_edit_btn));
        refreshList();
    }


    private void refreshList()
    {
        // The results are used without a null check, so getFolders must return non-null lists.
        List<String> internalFolders = FolderDao.getInstance().getFolders(0);
        List<String> externalFolders = FolderDao.getInstance().getFolders(1);

        // When both groups are empty, the list and button are hidden and the image is shown;
        // otherwise the reverse.
        if (internalFolders.isEmpty() && externalFolders.isEmpty())
        {
            actionButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
        else
        {
            actionButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

            adapter.setFolderLists(internalFolders, externalFolders);

            int groupCount = adapter.getGroupCount();

            // Every group is expanded after the data is set, so all folders are visible without
            // tapping the group headers.
            for (int i = 0; i < groupCount; i++)
            {
                listView.expandGroup(i);
            }
        }

    }
}
