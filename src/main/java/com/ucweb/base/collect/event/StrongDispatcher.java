package com.ucweb.base.collect.event;

/**
 * A Dispatcher with strong references to listeners. 
 * <strong>It's the host client class's responsibility to remove a listener when
 * it's no longer needed to avoid memory leaking. </strong>
 */
public class StrongDispatcher<L> extends Dispatcher<L> {
    public StrongDispatcher() {
        super(false);
    }

    @Override
    public final void add(L listener) {
        super.add(listener);
    }
}
