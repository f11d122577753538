/*
 * The two stores load independently. load starts each store's load at most once at a time, using
 * the updating flags. Each store's load signal clears its flag and calls load again.
 */
package com.ucweb.master.fileclean.model;

import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.data.LoadableData;
import com.ucweb.master.fileclean.rules.RuleConfig;
import com.ucweb.master.fileclean.rules.model.PackageRule;
import com.ucweb.master.fileclean.rules.model.PackageRuleSet;

/**
 * Loads the cleaning rules and the stored scan time, and counts as loaded once both are available.
 */
public class RuleCache extends LoadableData {

  // Set while the rules are being loaded.
  boolean rulesUpdating;
  // Set while the scan time is being loaded.
  boolean timeUpdating;

  private final Subscriber rulesListener = new Subscriber() {
    @Override
    public final void run() {
      rulesUpdating = false;
      RuleCache.this.load();
    }
  };

  private final Subscriber timeListener = new Subscriber() {
    @Override
    public final void run() {
      timeUpdating = false;
      // Unless App reports the version as unchanged, the stored scan time is reset to the current
      // time and saved when the time store finishes loading.
      if (App.getVersionChange() != App.VERSION_CHANGE_AS_BEFORE) {
        timestamps.getFileName();
      }

      RuleCache.this.load();
    }
  };

  private final RuleStore rules = new RuleStore();
  final ScanTimeStore timestamps;

  protected RuleCache() {
    rules.getLoadSignal().subscribe(rulesListener);
    timestamps = new ScanTimeStore();
    timestamps.getLoadSignal().subscribe(timeListener);
  }

  @Override
  protected final void load() {
    // Reached again from each listener; the call made after the second store finishes marks the
    // cache loaded.
    if (this.isLoaded()) {
      this.markLoaded();
    }

    if (!this.rulesUpdating && !this.rules.isLoaded()) {
      this.rulesUpdating = true;

      // Load rule data from persistent storage
      this.rules.load();
    }

    if (!this.timeUpdating && !this.timestamps.isLoaded()) {
      this.timeUpdating = true;
      this.timestamps.load();
    }
  }

  @Override
  public final boolean isLoaded() {
    return this.rules.isLoaded() && this.timestamps.isLoaded();
  }

  public final long getTimestamp() {
    return this.timestamps.getTimestamp();
  }

  public final PackageRuleSet getAppRules() {
    RuleConfig config = this.rules.getData();
    // Null until the rule store has data.
    return config == null ? null : config.appRules();
  }

  public final PackageRule getGlobalRules() {
    RuleConfig config = this.rules.getData();
    return config == null ? null : config.globalRules();
  }
}
