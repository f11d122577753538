/*
 * Adds a checked state to tree nodes that spreads down to all descendants and up to ancestors,
 * firing observer events for each node whose state changes.
 */
package com.ucweb.ui.node;

import com.ucweb.base.collect.event.EventSource;
import com.ucweb.base.collect.event.WeakEventSource;

/**
 * 
 * TreeNode.
 * 
 */
public abstract class TreeNode<E extends TreeNode<E>> extends
		com.ucweb.data.model.TreeNode<E> {
	private WeakEventSource<E, Object> observers;
	boolean checked;

	public TreeNode() {
	}

	public final boolean getChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		innerSetChecked(checked, true);
	}

	/**
	 * Looks only at this node and its direct children, not deeper descendants.
	 */
	public final boolean hasCheckedChild() {
		if (checked) {
			return true;
		}
		for (TreeNode<E> node : children) {
			if (node.checked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * flag false is used for upward calls so a parent changed by a child does not push its state
	 * back down to its children.
	 */
	private void innerSetChecked(boolean checked, boolean flag) {
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		if (flag && (children != null)) {
			for (TreeNode<E> child : children) {
				child.innerSetChecked(checked, true);
			}
		}
		if (parent != null) {
			// Example: with children A and B unchecked, checking A leaves the parent unchecked
			// because B is not; checking B then checks the parent, which repeats this test on its
			// own parent.
			if (checked != ((TreeNode<E>) parent).checked) {
				// The parent becomes checked only when all its children are checked.
				if (checked) {
					for (TreeNode<E> node : ((TreeNode<E>) parent).children) {
						if (!node.checked) {
							checked = false;
							break;
						}
					}
				}
				((TreeNode<E>) parent).innerSetChecked(checked, false);
			}
		}
		EventSource.fireIfPresent(observers, (E) this, 0, null);
	}

	public final WeakEventSource<E, Object> getObservers() {
		// Created lazily, so nodes nobody observes carry no event source.
		if (observers == null) {
			observers = new WeakEventSource<E, Object>();
		}
		return observers;
	}
}
