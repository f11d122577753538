/*
 * Lets AnimatorSet.setValues hand values to children when no Stagger is set.
 */
package com.ucweb.ui.flux.animation;

public interface ValuesApplier {

    void apply(AnimatorSet set, Object... values);
}
