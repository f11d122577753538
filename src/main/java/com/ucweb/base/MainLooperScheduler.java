package com.ucweb.base;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Static scheduler on the main looper. post, postDelayed, removeCallbacks and postAtFront act only
 * in STATE_IDLE and do nothing otherwise, so resetState must run first.
 */
public final class MainLooperScheduler {
    public static final Looper mainLooper = Looper.getMainLooper();

    static Handler handler;
    static FrameCallbackQueue frameQueue;
    static Runnable pendingTask;

    /**
     * <code>IDLE</code> means we are ready can handle new tasks. <code>CANCELING</code>
     * means scheduler has received a cancel request, and we are waiting until all
     * messages sent before cancel are executed.
     * <code>UNINITED</code> means the state is not set, this is the case that the class
     * has been just initialized, or the handler has been released.
     */
    static final int STATE_IDLE = 1;
    static final int STATE_CANCELING = 2;
    static final int STATE_UNINITED = 3;
    static int state = STATE_UNINITED;

    /**
     * From UNINITED it builds the handler, and on API 16 and later a frame queue. From CANCELING
     * it drops the release poll but keeps the handler. It always ends in STATE_IDLE.
     */
    public static void resetState() {
        switch (state) {
        case STATE_CANCELING:
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
            break;

        case STATE_UNINITED:
            handler = new Handler(mainLooper);
            if (Build.VERSION.SDK_INT >= 16) {
                frameQueue = new FrameCallbackQueue();
            }
            break;

        default:
            break;
        }

        state = STATE_IDLE;
    }

    public static void cancelPending() {
        runWithCleanup(null, false);
    }

    public static void runImmediately(Runnable command) {
        runWithCleanup(command, true);
    }

    /**
     * Acts only from idle. When keepReady is true it removes just what == 0 messages, which
     * obtainMessage produces. When false it removes everything.
     */
    private static void runWithCleanup(final Runnable runnable, final boolean keepReady) {
        if (state == STATE_IDLE) {
            state = STATE_CANCELING;

            // clear frame callbacks
            if (frameQueue != null) {
                frameQueue.clear();
            }

            // clear all pending messages
            if (keepReady) {
                handler.removeMessages(0);
            }
            else {
                handler.removeCallbacksAndMessages(null);
            }

            /**
             * This runnable will be posted repeatedly until no message with what == 1 is
             * left in the handler's queue; then the scheduler is released.
             */
            pendingTask = new Runnable() {
                public void run() {
                    if (!handler.hasMessages(1)) {
                        state = STATE_UNINITED;
                        handler = null;
                        frameQueue = null;
                        pendingTask = null;

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                    else {
                        // delay and try again later
                        handler.postDelayed(this, 100);
                    }
                }
            };

            // The first poll runs on the caller's thread, so release may finish before this
            // returns. The given runnable runs after handler is null, so it must call resetState
            // before posting.
            pendingTask.run();
        }
    }

    public static boolean isReleased() {
        return state == STATE_UNINITED;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void post(Runnable r) {
        if (state == STATE_IDLE) {
            handler.sendMessage(obtainMessage(r));
        }
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        if (state == STATE_IDLE) {
            handler.sendMessageDelayed(obtainMessage(r), delayMillis);
        }
    }

    public static void removeCallbacks(Runnable r) {
        if (state == STATE_IDLE) {
            handler.removeCallbacks(r, null);
            if (frameQueue != null) {
                frameQueue.remove(r);
            }
        }
    }

    private static Message obtainMessage(Runnable r) {
        Message message = Message.obtain(handler, r);
        // Setting what to 0 lets removeMessages(0) in runWithCleanup target exactly these
        // messages.
        message.what = 0;
        message.obj = null;
        return message;
    }

    /**
     * On API 16 and later this goes to the frame queue and runs on the next frame.
     */
    public static void postAtFront(Runnable r) {
        if (state == STATE_IDLE) {
            if (frameQueue != null) {
                frameQueue.post(r);
            }
            else if (state == STATE_IDLE) {
                handler.sendMessageAtFrontOfQueue(obtainMessage(r));
            }
        }
    }
}
