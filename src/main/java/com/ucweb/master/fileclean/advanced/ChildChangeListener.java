/*
 * Forwards tree change codes 101 and 102 from the root item to the controller as event 4 and
 * ignores every other code.
 */
package com.ucweb.master.fileclean.advanced;

import com.ucweb.data.model.TreeChild;
import com.ucweb.master.fileclean.model.CleanItem;

final class ChildChangeListener
        implements TreeChild<CleanItem>
{
    final AdvancedCleanController controller;

    @Override
    public final void onStep(int i)
    {
        switch (i) {
        case 101:
        case 102:
            controller.dispatchEvent(4);
            break;
        default:
            break;
        }
    }

    ChildChangeListener(AdvancedCleanController controller1)
    {
        controller = controller1;
    }
}
