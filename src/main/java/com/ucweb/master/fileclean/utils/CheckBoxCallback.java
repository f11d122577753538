/*
 * Listener type for check-box events, whose payload is a PooledMap of extras.
 */
package com.ucweb.master.fileclean.utils;

import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.ui.view.UcCheckBox;

public interface CheckBoxCallback extends Listener<UcCheckBox, PooledMap> {
}
