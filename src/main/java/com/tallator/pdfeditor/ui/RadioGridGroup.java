/*
 * Makes the direct RadioButton children of a two-column grid act as one choice: checking one
 * button unchecks the rest and reports the checked id to the group's listener.
 */
package com.tallator.pdfeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;

/**
 * A single-choice group of RadioButtons laid out in a two-column grid.
 */
public class RadioGridGroup extends GridLayout implements CompoundButton.OnCheckedChangeListener {
    private OnCheckedChangeListener listener;
    private boolean updating;

    public RadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(2);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only direct children are wired, so a RadioButton nested inside another layout is not
        // part of the group.
        if (child instanceof RadioButton) {
            ((RadioButton) child).setOnCheckedChangeListener(this);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking reports nothing, and the updating flag makes callbacks that fire while the
        // other buttons are cleared return at once.
        if (!isChecked || updating) return;
        updating = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != button && child instanceof RadioButton) {
                ((RadioButton) child).setChecked(false);
            }
        }
        updating = false;
        if (listener != null) {
            // This runs after the other buttons are cleared, so the listener sees a single checked
            // button.
            listener.onCheckedChanged(this, button.getId());
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGridGroup group, int checkedId);
    }
}
