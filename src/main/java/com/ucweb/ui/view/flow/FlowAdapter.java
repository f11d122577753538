/*
 * Supplies FlowLayout with an item count, two uniform lengths and new item views. From those
 * lengths it derives where an index starts, and it creates an event source only when asked.
 */
package com.ucweb.ui.view.flow;

import com.ucweb.base.collect.event.ObjectEventSource;

public abstract class FlowAdapter {

    public abstract int getItemLength();

    public abstract int getSpacing();

    public abstract int getCount();

    public abstract FlowItemView createItemView();

    /**
     * With item length 10 and spacing 40, index 2 gives 10 + 2*50 = 110. An empty adapter gives 0
     * for any index.
     */
    public final int getOffset(final int index) {
        int offset = 0;
        if (getCount() > 0) {
            offset += getItemLength();
            for (int i = 0; i < index; i++) {
                offset += getSpacing();
                offset += getItemLength();
            }
        }
        return offset;
    }

    private ObjectEventSource recycler;

    final ObjectEventSource getRecycler() {
        if (recycler == null) {
            recycler = new ObjectEventSource();
        }
        return recycler;
    }
}
