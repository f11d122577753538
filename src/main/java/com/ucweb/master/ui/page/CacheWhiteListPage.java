/*
 * Wraps a WhiteListPage and gives it a callback that turns each selection, deselection and
 * exclusion query into a CacheWhitelistDao call. Navigation back goes through the PageFactory
 * instance from InstanceCache. The page reloads the inner list on every show.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.ShortcutItem;
import com.ucweb.master.storage.CacheWhitelistDao;

import mobi.uclean.R;

/**
 * The cache whitelist (state 9): checked packages are stored in cache_whitelist.db, and the
 * standard clean never lists their caches.
 */
public class CacheWhiteListPage extends SceneViewBase
{
    WhiteListPage whiteListPage;

    /**
     * Adding and removing use the ShortcutItem title as the stored key; the query is made with
     * whatever package name the inner page passes.
     */
    private WhiteListCallback whiteListListener = new WhiteListCallback()
    {
        @Override
        public final void onAppSelected(ShortcutItem app)
        {
            CacheWhitelistDao.addToWhitelist(app.getTitle());
        }

        @Override
        public final boolean isExcluded(String packageName)
        {
            return CacheWhitelistDao.isWhitelisted(packageName);
        }

        @Override
        public final void onAppDeselected(ShortcutItem app)
        {
            CacheWhitelistDao.removeFromWhitelist(app.getTitle());
        }
    };

    public CacheWhiteListPage(Context context)
    {
        super(context);
        whiteListPage = new WhiteListPage(context, whiteListListener);
        whiteListPage.setTitleStringId(R.string.cache_white_list);
        whiteListPage.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });
        // The inner page fills this whole page.
        addView(whiteListPage, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public final void onShow(boolean isResultCame, PooledMap extraData)
    {
        // Reloads on every show, whatever isResultCame is.
        whiteListPage.reload();
    }

    @Override
    public final void onCleanup()
    {
        whiteListPage.startLoading();
    }
}
