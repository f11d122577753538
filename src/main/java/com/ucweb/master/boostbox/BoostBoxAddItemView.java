/*
 * One row of the add page: it inflates its layout once through the page's inflater, and bind
 * copies an item's icon, label and added state into the cached child views, again on each recycle.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.theme.ThemeColors;

import mobi.uclean.R;

final class BoostBoxAddItemView extends LinearLayout{

    final BoostBoxAddPage page;

    private ImageView iconView;
    private TextView nameText;
    private ImageView addButton;

    public BoostBoxAddItemView(BoostBoxAddPage owner, Context context){
        super(context);
        this.page = owner;

        page.inflater.inflate(R.layout.boost_box_add_list_item, this);

        iconView = (ImageView)findViewById(R.id.app_item_icon);
        nameText = (TextView)findViewById(R.id.appname_text);
        addButton = (ImageView)findViewById(R.id.add_button);
    }

    final void bind(BoostBoxAddItem item){
        item.loadLabelAndIcon();

        iconView.setImageDrawable(item.icon);
        nameText.setText(item.label);
        setAddState(item.added);
        // The button carries the item so code holding only the button can reach the row's current
        // item; rebinding overwrites the tag.
        addButton.setTag(item);
    }

    void setAddState(boolean isAdded) {
        // The theme is read on each call, so the image follows whatever theme is active when the
        // row is bound.
        final ThemeColors theme = ThemeManager.getTheme();
        addButton.setImageDrawable(theme.getDrawable(isAdded ?
                1552605144 :
                1343855097));
    }

}
