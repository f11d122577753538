/*
 * A row view that shows one FileItem's name, an optional protect checkbox and a background that
 * marks locked entries. It inflates its layout with the owning FileMgrWidget's inflater and takes
 * from that widget whether protecting is allowed and which listener gets checkbox changes.
 * bindItem runs on every reuse. isEnabled then reads the bound item back through the checkbox tag,
 * so a locked row reports itself disabled.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

final class FileItemView extends LinearLayout
{
    private TextView nameView;
    private UcCheckBox checkBox;
    private ProImageView iconView;
    /**
     * The owning widget; bindItem also uses it for the protect setting and the checkbox listener.
     */
    final FileMgrWidget widget;

    public FileItemView(FileMgrWidget widget, Context context)
    {
        super(context);
        this.widget = widget;
        // Inflates into this LinearLayout itself, so the child views found below are its direct
        // content.
        this.widget.inflater.inflate(R.layout.filemanager_item_view, this);
        nameView = (TextView)findViewById(R.id.file_name);
        checkBox = (UcCheckBox)findViewById(R.id.item_checkbox);
        iconView = (ProImageView)findViewById(R.id.file_item_icon);
		iconView.setImage(ThemeManager.getTheme().getDrawable(1415802917));
        setDescendantFocusability(393216);
    }

    public final void bindItem(FileItem fileitem)
    {
        // A null item, or one with an empty name, leaves the row showing whatever was bound to it
        // before.
        if(fileitem != null && !TextUtils.isEmpty(fileitem.getName()))
        {
            nameView.setText(fileitem.getName());
            // A name starting with a dot gets the secondary text color; any other name gets the
            // regular title color.
            if(fileitem.getName().startsWith("."))
            {
                int i = getResources().getColor(R.color.secondary_textcolor);
                nameView.setTextColor(i);
            } else
            {
                int j = getResources().getColor(R.color.text_panel_item_title);
                nameView.setTextColor(j);
            }
            if(widget.allowProtect)
            {
                checkBox.setVisibility(0);
            	// The tag links the checkbox to its item, which isEnabled can read back.
            	checkBox.setTag(fileitem);
                // The listener is removed before setChecked and restored after it, so restoring
                // the saved locked state is not reported as a user change.
                checkBox.setOnCheckStateChangedListener(null);
                checkBox.setChecked(fileitem.isLocked());
                checkBox.setOnCheckStateChangedListener(widget.itemCheckListener);
                
            } else
            {
                // The checkbox is GONE when protecting is off.
                checkBox.setVisibility(8);
            }
            boolean flag = fileitem.isLocked();
            // A locked row shows the highlight color under the enabled state; an unlocked row
            // shows it only while pressed.
            if(flag)
            {
                int ai[] = new int[1];
                int j1 = android.R.attr.state_enabled;
                ai[0] = j1;
                Drawable drawable = FileMgrWidget.createStateDrawable(new Drawable[] {
                    new ColorDrawable(getResources().getColor(R.color.button_pressed_default))
                }, new int[][] {
                    ai
                });
                setBackgroundDrawable(drawable);
            } else
            {
                int ai1[] = new int[1];
                int k1 = android.R.attr.state_pressed;
                ai1[0] = k1;
                Drawable drawable1 = FileMgrWidget.createStateDrawable(new Drawable[] {
                    new ColorDrawable(getResources().getColor(R.color.button_pressed_default))
                }, new int[][] {
                    ai1
                });
                setBackgroundDrawable(drawable1);
            }
        }
    }

    public final boolean isEnabled()
    {
        // Before any item is tagged, the platform's own enabled state is returned. After that, a
        // row is enabled exactly when its item is not locked.
        FileItem fileitem = (FileItem)checkBox.getTag();
        boolean flag;
        if(fileitem != null)
            flag = !fileitem.isLocked();
        else
            flag = super.isEnabled();
        return flag;
    }


}
