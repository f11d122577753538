/*
 * Lets the user pick apps to keep, through a WhiteListPage backed by the whitelist set from
 * RunningWhiteListData. Selecting or deselecting an app updates that set and saves it at once. The
 * state field guards loading: 0 is idle, 1 is waiting for data, and 2 means data has arrived and
 * the page is reloading. onShow starts a load only at 0, and the page's completion runnable moves
 * 2 back to 0.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.memboost.store.running.RunningWhiteList;
import com.ucweb.master.memboost.store.running.RunningWhiteListData;
import com.ucweb.master.model.ShortcutItem;

import java.util.HashSet;

import mobi.uclean.R;

public class ProcessWhiteListPage extends SceneViewBase
{
    WhiteListPage whiteListPage;

    /**
     * whiteList stays null until callback runs, and the listener methods use it directly.
     */
    HashSet<String> whiteList; RunningWhiteListData memBoostManager; int state = 0;
    private WhiteListCallback whiteListListener = new WhiteListCallback()
    {
        @Override
        public final void onAppSelected(ShortcutItem app)
        {
            // The app's title is the value added to and removed from the set.
            whiteList.add(app.getTitle());
            memBoostManager.save();
        }

        @Override
        public final boolean isExcluded(String packageName)
        {
            return whiteList.contains(packageName);
        }

        @Override
        public final void onAppDeselected(ShortcutItem app)
        {
            whiteList.remove(app.getTitle());
            memBoostManager.save();
        }
    };

    public ProcessWhiteListPage(Context context)
    {
        super(context);
        whiteListPage = new WhiteListPage(context, whiteListListener);
        whiteListPage.setTitleStringId(R.string.process_keep_list);
        whiteListPage.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });
        addView(whiteListPage, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Records that callback has been subscribed, so later shows call load instead of subscribing a
     * second time.
     */
    private boolean loaded = false;

    @Override
    public final void onShow(boolean isResultCame, PooledMap extraData)
    {
        if (state == 0)
        {
            state = 1;

            memBoostManager = InstanceCache.getInstance(RunningWhiteListData.class);
            if (loaded)
            {
                memBoostManager.load();
            }
            else
            {
                // The first show only subscribes callback; load is called directly only on later
                // shows.
                memBoostManager.getListener().add(callback);
                loaded = true;
            }
        }
    }

    private Subscriber callback = new Subscriber()
    {
        @Override
        public final void run()
        {
            state = 2;
            final RunningWhiteListData manager = memBoostManager;
            whiteList = ((RunningWhiteList) manager.getData()).whiteList();
            whiteListPage.setOnCompleteRunnable(new Runnable()
            {
                @Override
                public final void run()
                {
                    // State is reset to 0 only from 2; any other value is left unchanged.
                    switch (state)
                    {
                        case 2:
                            state = 0;
                            break;
                    }
                }
            });

            whiteListPage.reload();
        }
    };

    @Override
    public final void onCleanup()
    {
        // Puts the list back into its loading state when the page is cleaned up.
        whiteListPage.startLoading();
    }
}
