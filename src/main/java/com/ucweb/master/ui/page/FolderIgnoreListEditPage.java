/*
 * Shows a full-screen FileMgrWidget with a back button. onShow can point the widget at a folder
 * taken from extraData and, after refreshing, scroll to a given entry.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.view.FileMgrWidget;

public class FolderIgnoreListEditPage extends SceneViewBase
{
    private FileMgrWidget fileMgr;

    public FolderIgnoreListEditPage(Context context)
    {
        super(context);

        fileMgr = new FileMgrWidget(context);
        fileMgr.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        addView(fileMgr, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public final void onShow(boolean isResultCame, PooledMap extraData)
    {

        String targetPath = null;

        if (extraData != null)
        {
            // Key 1 holds the folder to open and key 2 holds the entry to scroll to; both are cast
            // to String.
            final String parentPath = (String) extraData.get(1);
            targetPath = (String) extraData.get(2);
            fileMgr.setPath(parentPath);
        }

        // The refresh runs before scrolling so the target is already listed when scrollToPath
        // looks for it. Without extraData, the widget simply refreshes its current path.
        fileMgr.refresh();

        if (targetPath != null)
        {
            fileMgr.scrollToPath(targetPath);
        }
    }

}
