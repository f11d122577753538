/*
 * Runnable that stops the delegate's owning service, posted after each handled start request.
 */
package com.ucweb.breakpad.service;

final class StopServiceTask implements Runnable
{
    final BreakpadServiceDelegate owner;

    StopServiceTask(BreakpadServiceDelegate delegate)
    {
        owner = delegate;
    }

    @Override
    public final void run()
    {
        owner.service.stopSelf();
    }
}
