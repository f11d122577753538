/*
 * Service whose work is delegated to an AutoSettingsService helper, which is created with this
 * service as its owner.
 */
package com.ucweb.master.base.androidsettings.auto;

import com.ucweb.base.app.AppService;
import com.ucweb.base.app.ServiceBase;

public class AutoExecutorService extends ServiceBase {
    @Override
    protected final AppService createHelper() {
        return new AutoSettingsService(this);
    }
}
