/*
 * Turns FloatWidgetState events into FloatWidgetHost transitions by editing the host's
 * package-visible state, panel, circle and layoutParams fields directly. On MODE_CHANGED it acts
 * only while the host is in PANEL: it folds back to the hidden circle, brings the circle back on
 * screen with the panel's percent, or hides the panel but keeps it. On SHOW_PANEL from
 * CIRCLE_SHOWN it swaps the circle for a full-screen panel. SHOW_CIRCLE and any other event are
 * ignored.
 */
package com.ucweb.master.floatwidget.window;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.floatwidget.FloatWidgetPanel;
import com.ucweb.master.floatwidget.state.FloatWidgetState;

final class FloatWidgetStateListener implements EventListener {
    final FloatWidgetHost host;

    FloatWidgetStateListener(FloatWidgetHost host) {
        this.host = host;
    }

    @Override
    public final void onEvent(Object sender, int eventType, Object eventArg) {
        switch (eventType) {
            case FloatWidgetState.MODE_CHANGED: {
                // The new mode is read from the shared instance; eventArg is not used.
                FloatWidgetState floatWidgetState = InstanceCache.getInstance(FloatWidgetState.class);
                int newMode = floatWidgetState.getMode();

                // Modes 2, 4 and 5 share one branch; mode 1 and any unlisted value leave the host
                // unchanged.
                switch (newMode) {
                    // 这些模式下收起面板，回到隐藏的圆圈
                    case 2:
                    case 4:
                    case 5: {
                        switch (host.state) {
                            case FloatWidgetHost.PANEL: {
                                // Same fold as the host's refreshState: the circle becomes the
                                // content again, hidden, in BACKGROUND.
                                host.hide();
                                host.attachCircle();

                                host.panel = null;
                                host.state = FloatWidgetHost.BACKGROUND;

                                break;
                            }
                            default:
                                break;
                        }

                        break;
                    }

                    // 从面板切回显示中的圆圈
                    case 0: {
                        switch (host.state) {
                            case FloatWidgetHost.PANEL: {
                                host.hide();
                                host.attachCircle();
                                // The panel's percent must be read before host.panel is set to
                                // null below; swapping the order would dereference null.
                                host.circle.setPercent(host.panel.getPercent());
                                host.circle.scheduleRefresh();

                                host.show();

                                host.panel = null;
                                host.state = FloatWidgetHost.CIRCLE_SHOWN;

                                break;
                            }
                            default:
                                break;
                        }

                        break;
                    }

                    // 暂时隐藏面板
                    case 3: {
                        switch (host.state) {
                            case FloatWidgetHost.PANEL: {
                                // The panel is kept so command 100 can show it again; onForeground
                                // in PANEL_HIDDEN replaces it with the circle instead.
                                host.hide();
                                host.state = FloatWidgetHost.PANEL_HIDDEN;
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

                break;
            }

            case FloatWidgetState.SHOW_PANEL: {
                switch (host.state) {
                    case FloatWidgetHost.CIRCLE_SHOWN: {
                        // The circle's refresh is paused before it is taken off screen, matching
                        // the other paths that hide it.
                        host.circle.pauseRefresh();
                        host.hide();

                        {
                            // Fresh base params replace the circle's. The flags are assigned, not
                            // OR-ed, so FLAG_WATCH_OUTSIDE_TOUCH from attachCircle is dropped, and
                            // the panel fills the screen from the bottom-left.
                            host.layoutParams = host.superCreateLayoutParams();
                            host.layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                            host.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            host.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            host.layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

                            // A panel still held by the host is reused; otherwise a new one is
                            // built.
                            if (host.panel == null) {
                                host.panel = new FloatWidgetPanel(host.context);
                            }

                            ViewGroup parent = (ViewGroup) host.panel.getParent();
                            if (parent != null) {
                                parent.removeView(host.panel);
                            }

                            // Passing false keeps the panel out of a ContentFrame, so it cannot be
                            // dragged or snapped, and any previous frame is emptied.
                            host.setContentView(host.panel, false);
                        }
                        host.show();

                        host.state = FloatWidgetHost.PANEL;


                        break;
                    }
                    default:
                        break;
                }

                break;
            }
        }
    }
}
