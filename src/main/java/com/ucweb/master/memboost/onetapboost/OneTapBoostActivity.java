/*
 * Activity whose behavior comes entirely from the OneTapBoostDelegate component it creates.
 */
package com.ucweb.master.memboost.onetapboost;

import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;

public class OneTapBoostActivity
        extends ActivityBase
{
    @Override
    protected final ActivityComponent createComponent()
    {
        return new OneTapBoostDelegate(this);
    }
}
