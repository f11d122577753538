/*
 * Android service entry point that hands all work to a BreakpadServiceDelegate built in
 * createHelper.
 */
package com.ucweb.breakpad.service;

import com.ucweb.base.app.AppService;
import com.ucweb.base.app.ServiceBase;

public class BreakpadService extends ServiceBase
{

    @Override
    protected final AppService createHelper()
    {
        return new BreakpadServiceDelegate(this);
    }

}
