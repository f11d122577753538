/*
 * Runs the floating widget as a small state machine over IDLE, BACKGROUND, CIRCLE_SHOWN, PANEL and
 * PANEL_HIDDEN. handleCommand takes numbered commands to create the widget (101), re-show a hidden
 * panel (100), destroy it (102) and refresh the circle's usage (103). The base window's
 * foreground, background and activity callbacks show the circle or fold everything back to
 * BACKGROUND. FloatWidgetStateListener, registered on the shared FloatWidgetState, switches
 * between circle and panel. The circle sits in a draggable ContentFrame with params built from the
 * saved float_x/float_y, and moveTo writes the final dragged position back to the same
 * preferences.
 */
package com.ucweb.master.floatwidget.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.floatwidget.FloatWidgetCircle;
import com.ucweb.master.floatwidget.FloatWidgetPanel;
import com.ucweb.master.floatwidget.state.FloatWidgetState;
import com.ucweb.master.utils.component.ScreenStateReceiver;

/**
 * 创建、销毁浮窗并处理浮窗命令。
 */
public final class FloatWidgetHost extends FloatWidgetWindow {

    /**
     * 浮窗宿主。
     */
    Context context;

    /**
     * 浮窗状态。
     */
    int state = IDLE;

    /**
     * 浮窗列表视图。
     */
    FloatWidgetPanel panel;

    /**
     * 提供浮窗圆圈视图。
     */
    FloatWidgetCircle circle;

    /**
     * 浮窗布局参数。
     */
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams( );

    /**
     * 浮窗状态管理接口。
     */
    private final EventListener stateListener = new FloatWidgetStateListener(this);

    /**
     * Registers the state listener on the cached FloatWidgetState at construction; no content
     * exists until command 101 arrives.
     */
    public FloatWidgetHost(Context context) {
        this.context = context;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        /*
         * set listeners
         * <1> state event listener ...
         */
        InstanceCache.getInstance(FloatWidgetState.class).getObserver().addListener(stateListener);
    }

    /**
     * 消息处理器入口 ...
     * @param msg 命令编号。
     */
    public final void handleCommand(int msg) {
        // Commands are plain ints; an unknown command, or one arriving in a state its case does
        // not list, is ignored.
        switch (msg) {
            // 创建浮窗
            case 101: {
                switch (state) {
                    case IDLE: {
                        // Only from IDLE: builds the circle content and starts listening to
                        // ScreenStateReceiver, ending in BACKGROUND; the circle appears on the
                        // next onForeground.
                        attachCircle();

                        // 监听屏幕状态
                        if (null == screenListener) {
                            // The listener is created once and kept until destroy. Event 2 folds
                            // the circle or panel back to BACKGROUND the same way refreshState
                            // does; event 1 and all others do nothing.
                            screenListener = new EventListener() {
                                @Override
                                public void onEvent(Object sender, int eventType, Object eventArg) {
                                    switch (eventType) {
                                        case 2: {

                                            switch (state) {
                                                case CIRCLE_SHOWN: {
                                                    circle.pauseRefresh();
                                                    hide();
                                                    state = BACKGROUND;
                                                    break;
                                                }

                                                case PANEL: {
                                                    // The panel is swapped back for the circle and
                                                    // dropped, so the next foreground shows the circle
                                                    // and not the panel.
                                                    hide();
                                                    attachCircle();
                                                    panel = null;

                                                    state = BACKGROUND;

                                                    break;
                                                }

                                                default: {
                                                    break;
                                                }
                                            }

                                            break;
                                        }

                                        case 1: {
                                            break;
                                        }

                                        default: {
                                            break;
                                        }
                                    }
                                }
                            };
                        }
                        InstanceCache.getInstance(ScreenStateReceiver.class).addListener(screenListener);

                        state = BACKGROUND;

                        break;
                    }
                    default:
                        break;
                }

                break;
            }

            // 重新显示被隐藏的面板
            case 100: {
                switch (state) {
                    case PANEL_HIDDEN: {
                        // PANEL_HIDDEN still holds the panel, so it can be shown again directly
                        // and the state returns to PANEL.
                        panel.recordBackTime();

                        show();

                        state = PANEL;

                        break;
                    }
                    default:
                        break;
                }

                break;
            }

            // 销毁浮窗
            case 102: {
                switch (state) {
                    case BACKGROUND:
                    case CIRCLE_SHOWN:
                    case PANEL_HIDDEN:
                    case PANEL: {
                        // Destroy works from any created state. It clears circle and panel so a
                        // later 101 builds fresh views, and it drops screenListener so 101 creates
                        // and adds it again.
                        Log2.endSession(context);

                        if (null != circle) {
                            circle.pauseRefresh();
                            circle = null;
                        }
                        panel = null;

                        destroy();

                        InstanceCache.getInstance(ScreenStateReceiver.class).removeListener(screenListener);
                        screenListener = null;

                        state = IDLE;

                        break;
                    }
                    default:break;
                }

                break;
            }

            // 更新圆圈的使用量显示
            case 103: {
                switch (state) {
                    case CIRCLE_SHOWN: {
                        // Usage is refreshed only while the circle is on screen; in any other
                        // state the command is ignored.
                        circle.updateUsage();
                        break;
                    }
                    default:
                        break;
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * 监听屏幕。
     */
    private EventListener screenListener;

    @Override
    protected final void onForeground() {
        // PANEL_HIDDEN has no break, so after swapping the hidden panel for the circle it carries
        // on into the BACKGROUND steps; circle is non-null in both states because command 101
        // attached it.
        switch (state) {
            case PANEL_HIDDEN: {
                attachCircle();
                panel = null;
            }
            case BACKGROUND: {
                circle.scheduleRefresh();
                circle.updateUsage();

                show();

                state = CIRCLE_SHOWN;

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onActivityChanged() {
        // An activity change folds the widget the same way as going to the background, not with
        // the base class's plain hide.
        refreshState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onBackground() {
        refreshState();
    }

    /**
     * 辅助函数：进入后台恢复状态。
     */
    private void refreshState() {
        // Only CIRCLE_SHOWN and PANEL change here; PANEL_HIDDEN, BACKGROUND and IDLE are left as
        // they are.
        switch (state) {
            case CIRCLE_SHOWN: {
                circle.pauseRefresh();
                hide();

                state = BACKGROUND;

                break;
            }

            case PANEL: {
                hide();
                attachCircle();
                panel = null;

                state = BACKGROUND;

                break;
            }
            default:
                break;
        }
    }

    /**
     * 提取小球设置，包括参数和视图更新。
     */
    final void attachCircle() {
        // The circle is reused across attaches. It is removed from any old parent first because
        // setContentView puts it into a new ContentFrame, and a view can have only one parent.
        if (circle == null) {
            circle = new FloatWidgetCircle(context);
        }

        ViewGroup parent = (ViewGroup) circle.getParent();
        if (parent != null) {
            parent.removeView(circle);
        }
        setContentView(circle, true);

        // Replaces the params with fresh base ones at the saved position, where (0,0) is the
        // default that makes ContentFrame snap. FLAG_WATCH_OUTSIDE_TOUCH makes outside touches
        // arrive as ACTION_OUTSIDE.
        layoutParams = super.createLayoutParams();
        SharedPreferences preferences = PrefsUtils.getPrefs("QuickSettings");
        layoutParams.x = preferences.getInt("float_x", 0);
        layoutParams.y = preferences.getInt("float_y", 0);

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final WindowManager.LayoutParams createLayoutParams() {
        // Returns the params last prepared by attachCircle or by the listener's panel branch,
        // instead of building new ones.
        return layoutParams;
    }

    @Override
    protected final void moveTo(int x, int y) {
        // commit writes synchronously, so the saved position is current before the next
        // attachCircle reads it.
        SharedPreferences prefs = PrefsUtils.getPrefs("QuickSettings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("float_x", x);
        editor.putInt("float_y", y);
        editor.commit();
    }

    /**
     * 内部类调用父类的这个函数。
     * @return 返回 {@link FloatWidgetWindow#createLayoutParams( )}
     */
    WindowManager.LayoutParams superCreateLayoutParams() {
        // Lets FloatWidgetStateListener get fresh base params, since createLayoutParams here is
        // overridden to return the stored field.
        return super.createLayoutParams( );
    }

    /**
     * 每个状态都有一些特定行为 ...
     */

    // 浮窗未创建
    static final int IDLE = 0;

    // 浮动圆圈未显示（浮窗隐藏） ...
    static final int BACKGROUND = 1;

    // 浮动圆圈已显示
    static final int CIRCLE_SHOWN = 2;

    // 浮动面板显示中
    static final int PANEL = 3;

    // 浮动面板已隐藏
    static final int PANEL_HIDDEN = 4;
}
