/*
 * On each animation update, copies one animator's current value into the selected tab's percent
 * array at this listener's index, then redraws the percent view.
 */
package com.ucweb.master.ui.page;

import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;

final class StorageChartListener extends TransitionListener {
    private int index;
    final StoragePage page;

    public StorageChartListener(StoragePage storagePage, int i) {
        this.page = storagePage;
        this.index = i;
    }

    @Override
    public final void onUpdate(Transition transition) {
        this.page.percentsFor(this.page.selectedTab)[this.index] = (Float) this.page.animators[this.index].getAnimatedValue();
        this.page.percentView.invalidate();
    }
}
