/*
 * Values of a message a channel holds while disconnected; ChannelLocalHandler rebuilds and sends
 * it when the transport connects.
 */
package com.ucweb.base.cache;

import android.os.Bundle;

final class PendingMessage {

    final int receiverId;
    final int what;
    final int arg1;
    final Bundle data;

    public PendingMessage( //
            int receiverId, int what, int arg1, Bundle data) {
        this.what = what;
        this.arg1 = arg1;
        this.receiverId = receiverId;
        this.data = data;
    }

}
