/*
 * Holds one integer mode and broadcasts events through the inherited ChangeNotifier. setMode sends
 * MODE_CHANGED only when the value really differs, and listeners then read the new value through
 * getMode. showCircle and showPanel send their events every time and leave the mode untouched.
 */
package com.ucweb.master.floatwidget.state;

import com.ucweb.data.ChangeNotifier;

public class FloatWidgetState extends ChangeNotifier {

    /******************************************************************************************************************
     * 状态管理
     */
    int mode = 0;

    protected FloatWidgetState() {
    }

    /**
     * 设置模式，模式变化时通知监听者。
     * @param newMode
     */
    public final void setMode(int newMode) {
        // Setting the same mode twice sends nothing, so observers only ever see real transitions.
        if (mode != newMode) {
            mode = newMode;
            notifyObservers(MODE_CHANGED);
        }
    }

    /**
     * 获取模式
     * @return
     */
    public final int getMode() {
        return mode;
    }

    /**
     * 显示圆圈
     */
    public final void showCircle() {
        notifyObservers(SHOW_CIRCLE);
    }

    /**
     * 显示面板
     */
    public final void showPanel() {
        notifyObservers(SHOW_PANEL);
    }

    /******************************************************************************************************************
     * 事件
     */
    // 模式发生改变
    public static final int MODE_CHANGED = 1;
    // 请求显示圆圈浮窗
    public static final int SHOW_CIRCLE = 2;
    // 请求显示面板浮窗
    public static final int SHOW_PANEL = 3;
}
