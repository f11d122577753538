/*
 * Supplies three separate lists of app items (primary, secondary and tertiary) to a page.
 */
package com.ucweb.master.ui.page;

import com.ucweb.master.model.AppItem;

import java.util.List;

public interface AppDataSource {

	List<AppItem> getPrimaryApps();

	List<AppItem> getSecondaryApps();

	List<AppItem> getTertiaryApps();

}
