/*
 * Keeps the controller's selection in step with check changes on scanned items, then fires event
 * 5.
 */
package com.ucweb.master.fileclean.advanced;

import com.ucweb.base.collect.event.Listener;
import com.ucweb.master.fileclean.model.CleanItem;

final class SelectionListener implements Listener
{
    final AdvancedCleanController controller;

    @Override
    public final void onEvent(Object source, int i, Object data)
    {
        CleanItem cleanItem = (CleanItem) source;
        switch (i) {
        // Event 0 is handled as a check change: checked items add their size and join
        // selectedItems, while unchecked items are subtracted and removed.
        case 0:
            switch (cleanItem.type) {
            // Package groups (type 0) fire event 5 without changing the tally.
            case 0:
                break;
            default:
                long size = cleanItem.getExtra(3, Long.valueOf(0L)).longValue();
                if(cleanItem.getChecked())
                {
                    controller.selectedSize = size + controller.selectedSize;
                    controller.selectedItems.add((CleanItem)cleanItem);
                } else
                {
                    controller.selectedSize -= size;
                    controller.selectedItems.remove((CleanItem)cleanItem);
                }
                break;
            }
            controller.dispatchEvent(5);
            break;
        default:
            break;
        }
    }

    SelectionListener(AdvancedCleanController controller1)
    {
        controller = controller1;
    }
}
