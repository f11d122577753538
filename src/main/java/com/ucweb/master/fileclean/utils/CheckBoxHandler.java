/*
 * Event source that the list row views use to publish check-box changes to registered listeners.
 */
package com.ucweb.master.fileclean.utils;

import com.ucweb.base.collect.event.WeakEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.ui.view.UcCheckBox;

public final class CheckBoxHandler extends WeakEventSource<UcCheckBox, PooledMap>{
}
