/*
 * An app entry tied to its add page; the added flag picks the row's button image.
 */
package com.ucweb.master.boostbox;

import com.ucweb.master.boostbox.data.AppEntry;

final class BoostBoxAddItem extends AppEntry{

    boolean added = false;
    boolean selectedFlag;
    final BoostBoxAddPage owner;

    public BoostBoxAddItem(BoostBoxAddPage owner, String pkg){
        super(pkg);
        this.owner = owner;
    }

}
