/*
 * Text view that draws in the IndieFlower font: each of the three constructors runs the parent
 * constructor first and then applies the font.
 */
package com.welrovia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    private void applyCustomFont(){
        // The font file is loaded from assets anew for every view built, and a missing asset makes
        // construction throw.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/IndieFlower.ttf"), Typeface.NORMAL);
    }
}
