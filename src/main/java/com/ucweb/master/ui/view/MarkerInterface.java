/*
 * Declares an empty marker interface with no methods.
 */
package com.ucweb.master.ui.view;

public interface MarkerInterface
{
}
