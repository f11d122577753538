/*
 * A StrongDispatcher of TrackerListener whose store ViewTracker walks when it detaches a view.
 */
package com.ucweb.ui.flux.util.tracking;

import com.ucweb.base.collect.event.StrongDispatcher;

public final class ListenerList extends StrongDispatcher<TrackerListener> {
}
