/*
 * Listener type for the batches that TreeNode dispatches its child changes through.
 */
package com.ucweb.data.model;

import com.ucweb.data.batch.BatchListener;

public interface TreeChild<T> extends BatchListener<T> { }
