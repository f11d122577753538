/*
 * AsyncTask2 with a plain boolean switch; when the switch is on, SerialTask ends its sequence
 * after the current step.
 */
package com.ucweb.base.async;

/**
 * 开关任务: 开关打开时, {@link SerialTask} 在当前一步完成后即结束.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class FlaggedTask<Param, Result> extends AsyncTask2<Param, Void, Result> {

    private boolean enable;

    public final boolean isEnabled() {
        return enable;
    }

    public final void setEnabled(boolean enable) {
        this.enable = enable;
    }
}
