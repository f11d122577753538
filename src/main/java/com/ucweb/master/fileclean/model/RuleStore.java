/*
 * Persistent RuleConfig store for data file "fcrad"; the constructor defers its load and marks it
 * local only.
 */
package com.ucweb.master.fileclean.model;

import com.ucweb.data.PersistentData;
import com.ucweb.master.fileclean.rules.RuleConfig;

@DataFile(name = "fcrad")
final class RuleStore extends PersistentData<RuleConfig> {
  protected RuleStore() {
    super(RuleConfig.class);

    deferLoad();
    setLocalOnly();
    isReady();
  }
}
