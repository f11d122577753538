/*
 * Declares an empty listener interface with no methods.
 */
package com.ucweb.master.ui.view;

public interface FileMgrListener
{
}
