/*
 * Mutable holder that TaskState allocates on the first cancel.
 */
package com.ucweb.base.async;

final class TaskFlag {
    boolean value;
}
