/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.ucweb.master.ui.view;

public interface Marker {
}
