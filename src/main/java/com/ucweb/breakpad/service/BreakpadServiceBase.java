/*
 * Empty AppListener subclass whose class the delegate passes to its AppService superclass.
 */
package com.ucweb.breakpad.service;

import com.ucweb.base.app.AppListener;

public class BreakpadServiceBase extends AppListener
{

    protected BreakpadServiceBase()
    
    {
    }
}
