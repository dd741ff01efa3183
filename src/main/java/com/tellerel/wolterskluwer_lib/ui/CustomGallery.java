package com.tellerel.wolterskluwer_lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery Details pages through, one story a page.
 */
public class CustomGallery extends Gallery {

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
