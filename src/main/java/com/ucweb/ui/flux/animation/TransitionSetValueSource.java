/*
 * Supplies TransitionSet.updateProgress from its owning set's state: the two flag checks choose
 * whether the start target is pushed and whether tag replaces the end target, while the getters
 * read the set's start and end values and tag.
 */
package com.ucweb.ui.flux.animation;

final class TransitionSetValueSource extends ValueSource {
    final TransitionSet set;

    TransitionSetValueSource(TransitionSet set) {
        this.set = set;
    }

    @Override
    public final boolean isForward() {
        return set.hasFlag2(TransitionSet.FLAG_REVERSED);
    }

    @Override
    public final boolean isReversed() {
        return set.hasFlag2(TransitionSet.FLAG_VALUE_END);
    }

    @Override
    public final Object getStart() {
        return set.interpolator2.getStartValue();
    }

    @Override
    public final Object getEnd() {
        return set.interpolator2.getEndValue();
    }

    @Override
    public final Object getCurrent() {
        return set.tag;
    }
}
