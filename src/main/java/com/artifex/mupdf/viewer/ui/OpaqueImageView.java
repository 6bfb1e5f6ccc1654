/*
 * An ImageView whose isOpaque always returns true, so Android may skip drawing the views behind
 * it.
 */
package com.artifex.mupdf.viewer.ui;

import android.content.Context;
import android.widget.ImageView;

public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
