package com.ucweb.base.collect.event;

/**
 * An EventSource with strong references to listeners. <strong>It's the host
 * client class's responsibility to remove a listener when it's no longer needed
 * to avoid memory leaking.</strong>
 */
public class StrongEventSource<Sender, Arg> extends EventSource<Sender, Arg> {

    public StrongEventSource() {
        super(false);
    }

    /**
     * Makes add public; listeners stay referenced until they are removed.
     */
    public final void add(Listener<Sender, Arg> listener) {
        super.add(listener);
    }
}
