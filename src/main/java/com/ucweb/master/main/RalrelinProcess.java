/*
 * Main-process class that applies the default theme on init. From the daily tick it uploads
 * statistics unless the last recorded upload falls on today's UTC date.
 */
package com.ucweb.master.main;

import android.text.format.Time;

import app.process.config.ProcessConfig;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.app.NativeAppProcess;
import com.ucweb.master.statistic.StatisticPrefs;
import com.ucweb.master.statistic.upload.StatisticUploader;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;

public class RalrelinProcess
  extends NativeAppProcess
{
  protected RalrelinProcess()
  {
    // Runs in the main process under the name "ralrelin".
    super(ProcessConfig.MAIN_PROCESS, new String[] { "ralrelin" });
  }
  
  @Override
  protected final void onDailyTick()
  {
    super.onDailyTick();
    // Zero means no upload has been recorded yet, so the day check is skipped and an upload
    // happens.
    long l1 = InstanceCache.getInstance(StatisticPrefs.class).getLastEventTime();
    long l2 = System.currentTimeMillis();
    // Upload at most once per UTC day.
    if (l1 != 0L)
    {
      Time localTime1 = new Time("UTC");
      localTime1.set(l1);
      Time localTime2 = new Time("UTC");
      localTime2.set(l2);
      // For example, a last event at 23:50 UTC and a current time of 00:10 UTC the next day differ
      // in monthDay, so the upload runs.
      if ((localTime1.year == localTime2.year) && (localTime1.month == localTime2.month) && (localTime1.monthDay == localTime2.monthDay)) {
        return;
      }
    }
    InstanceCache.getInstance(StatisticUploader.class).upload();
    // The current time is stored right after upload is called, whatever upload did.
    InstanceCache.getInstance(StatisticPrefs.class).setLastEventTime(l2);
  }
  
  @Override
  protected final void onInit()
  {
    super.onInit();
    // The default theme is set after the base init has run.
    ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE);
  }
}
