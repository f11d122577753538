/*
 * Shows one RunningProcess as a list row with its label, formatted memory size, icon and a check
 * box whose changes are written straight back to the process's selected flag. bind can be called
 * again and again on a recycled view; each call swaps the bound item and refreshes every widget.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.ExpandDivierLine;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

final class RunningItemView extends FrameLayout
{
    public RunningItemView(Context context)
    {
        super(context);
        
        /* 初始化UI */
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item_view, this, true);
        titleView = (TextView) inflate.findViewById(R.id.item_title);
        checkBox = (UcCheckBox) inflate.findViewById(R.id.item_checkbox);
        cacheSizeView = (TextView) inflate.findViewById(R.id.item_cachesize);
        iconView = (ProImageView) inflate.findViewById(R.id.item_icon);
        dividerView = inflate.findViewById(R.id.divider_line);
        expandDivider = (ExpandDivierLine) inflate.findViewById(R.id.expand_divider_line);
        iconView.setClickable(false);
        // Child views cannot take focus, so the whole row gets clicks, and toggleCheck lets the
        // row's handler flip the box.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        expandDivider.setVisibility(View.GONE);
    }
    
    private TextView titleView;
    private UcCheckBox checkBox;
    private TextView cacheSizeView;
    private ProImageView iconView;
    private View dividerView;
    private ExpandDivierLine expandDivider;
    RunningProcess item;
    
    /**
     * Writes to whichever item is bound at the time of the change, so a recycled row updates its
     * new process.
     */
    private CheckBoxListener listener = new CheckBoxListener()
    {
        public final void onCheckedChanged(UcCheckBox v, boolean checked)
        {
        	item.setSelected(checked);
        }
    };
    
    public final void bind(RunningProcess item)
    {
        this.item = item;
        String title = this.item.getLabel();
        String size = SizeFormatter.formatSize(this.item.getMemory(), true);
        
        titleView.setText(title);
        cacheSizeView.setText(size);
        iconView.setImageSource(this.item.getIcon());
        // The title colour is chosen from the selection state at bind time.
        titleView.setTextColor(getResources().getColor(this.item.isSelected() ? R.color.primary_textcolor : R.color.secondary_textcolor));
        // The listener is detached while the box is set to the item's state, so setChecked does
        // not write that state back into the item.
        checkBox.setOnCheckStateChangedListener(null);
        checkBox.setChecked(this.item.isSelected());
        checkBox.setOnCheckStateChangedListener(listener);
    }
    
    public final RunningProcess getItem()
    {
    	return this.item;
    }
    
    public final void toggleCheck()
    {
    	checkBox.toggle();
    }
    
    public final void setDividerVisible(boolean visible)
    {
    	dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
