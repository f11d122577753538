/*
 * Resumes a scan at step 3 once tag rules are ready, unless the scan was cancelled while it
 * waited.
 */
package com.ucweb.master.fileclean.advanced;

import com.ucweb.base.collect.event.Subscriber;

final class ScanCompleteListener
        implements Subscriber
{
    final AdvancedCleanController controller;

    @Override
    public final void run()
    {
        if (!controller.scanning) {
            return;
        }
        controller.step = 3;
        controller.runStateMachine(0);
    }

    ScanCompleteListener(AdvancedCleanController controller1)
    {
        controller = controller1;
    }
}
