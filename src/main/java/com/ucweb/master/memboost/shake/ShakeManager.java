/*
 * Controls the ShakeController worker by sending command codes: setEnabled launches or shuts down
 * shake cleaning, and ensureProcess makes the worker reload its settings.
 */
package com.ucweb.master.memboost.shake;

import com.ucweb.master.daemon.DaemonModule;

public class ShakeManager extends DaemonModule<ShakeController>
{
	protected ShakeManager()
	{
		super(ShakeController.class);
	}

	public final void setEnabled(boolean enabled)
	{
		// 11 launches the worker, 12 shuts it down.
		sendCommand(enabled ? 11 : 12);
	}

	public final void ensureProcess()
	{
		// 让Worker重新读取设置。
		sendCommand(13);
	}
}
