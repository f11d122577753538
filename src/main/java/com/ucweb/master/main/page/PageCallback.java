/*
 * Callback contract with two hooks, show and hide, for a page.
 */
package com.ucweb.master.main.page;

public abstract interface PageCallback
{
    public abstract void show();
    public abstract void hide();
}
