/*
 * Node of the cleaning tree that carries a fixed type and integer-keyed extras; changing an extra
 * fires the callback signal, and the checked and expanded states map onto TreeNode's checked and
 * collapsed flags.
 */
package com.ucweb.master.fileclean.model;

import android.util.SparseArray;

import com.ucweb.base.collect.event.DefaultSignal;
import com.ucweb.base.collect.event.Signal;
import com.ucweb.ui.node.TreeNode;

public final class CleanItem extends TreeNode<CleanItem>{
  public final int type;
  private SparseArray<Object> extras;

  private DefaultSignal callback;

  public CleanItem(int type) {
    this.extras = new SparseArray<>();

    this.type = type;
  }

  public final <T> T getExtra(int index, T defVal) {
    // A key stored with a null value returns null, not defVal; the cast is unchecked, so a wrong T
    // fails at the caller.
    return this.extras.indexOfKey(index) >= 0 ? (T) this.extras.get(index) : defVal;
  }

  public final void putExtra(int index, Object value) {
    this.extras.put(index, value);
    Signal.fireOn(this.callback);
  }

  public final boolean isChecked() {
    return getChecked();
  }

  public final boolean isExpanded() {
    return !isCollapsed();
  }

  public final void setExpanded(boolean expanded) {
    setCollapsed(!expanded);
  }

  /** The direct child at index, unlike getChild, which counts visible descendants. */
  public final CleanItem getChildAt(int index) {
    return children.get(index);
  }
}
