/*
 * Base type for the handlers that transports forward incoming messages to.
 */
package com.ucweb.base.cache;

import android.os.Handler;

public abstract class MessageHandler extends Handler {}
