package com.ralsadex.vshining.main;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * Toolbar of the main screen. release() drops the navigation click listener so the toolbar holds
 * no reference to its activity after it is destroyed.
 */
public class ClickToolbar extends Toolbar {

    public ClickToolbar(Context context) {
        super(context);
    }

    public ClickToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void release() {
        setNavigationOnClickListener(null);
    }
}
