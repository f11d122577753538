/*
 * Plain row data holding a title string resource, an id and a badge flag.
 */
package com.ucweb.master.main.page.entry;

public final class EntryItem
{
    public int titleRes;
    public int id;
    public boolean showBadge;
}
