/*
 * Hosts a FacebookSharePage that starts loading its share URL as soon as this page is built, and
 * returns to the previous page once sharing succeeds.
 */
package com.ucweb.master.ui.page;

import android.content.Context;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.share.facebook.FacebookShareListener;
import com.ucweb.master.share.facebook.FacebookSharePage;

public class FacebookShareSceneLayout extends SceneViewBase
{
    /**
     * Java runs field initializers after super(context), so getContext() already returns the
     * context at this point.
     */
    private FacebookSharePage sharePage = new FacebookSharePage(getContext());

    public FacebookShareSceneLayout(Context context)
    {
        super(context);
        addView(sharePage);

        sharePage.setSharedListener(new FacebookShareListener()
        {
            @Override
            public final void onShared()
            {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        sharePage.loadShareUrl();
    }

    @Override
    public final void onDismiss(boolean isNewPageOpaque, PooledMap newPageShowParams)
    {
        // The loading state is shown only when the new page lets this one show through.
        if (!isNewPageOpaque)
        {
            sharePage.showLoading();
        }
    }
}
