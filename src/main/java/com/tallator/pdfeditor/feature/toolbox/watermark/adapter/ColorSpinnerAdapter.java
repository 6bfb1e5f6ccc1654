/*
 * Feeds an array of drawable resource ids to a spinner, showing each one as a padded ImageView in
 * both the closed spinner and its drop-down list.
 */
package com.tallator.pdfeditor.feature.toolbox.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Shows the colour swatch drawables of the watermark text colour spinner.
 */
public class ColorSpinnerAdapter extends ArrayAdapter<Integer> {

    public ColorSpinnerAdapter(Context context, Integer[] drawableIds) {
        // The layout id 0 is never inflated, because getView and getDropDownView build their own
        // views.
        super(context, 0, drawableIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        // 8 dp converted to pixels; at density 2.0 this is 16.
        int padding = Math.round(8 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setImageResource(getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
