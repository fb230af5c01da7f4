/*
 * A radio button that reads custom XML attributes to take its label from a string resource looked
 * up by name and to place up to four compound icons, each drawn as a square of iconSize pixels.
 * All attribute parsing happens in the two-argument constructor. The one-argument constructor
 * leaves the label and the icons unset.
 */
package com.zalroto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalroto.R;

public class NavBarRadioButton extends RadioButton {

    private String textResName;
    /**
     * Side length in pixels given to every compound icon.
     */
    private int iconSize = 50;

    public NavBarRadioButton(Context context) {

        super(context);
    }

    public NavBarRadioButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavBarRadioButton);

        textResName = array.getString(R.styleable.NavBarRadioButton_textResName);
        // textResName must be read before this call, because the method does nothing while it is
        // null.
        setChangeFontTextViewLanguage(context);

        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        int index;
        // This loop visits only attributes that are set. If iconSize is not set, the field keeps its
        // default of 50.
        for(int i = 0, len = array.getIndexCount(); i < len; i++){
            index = array.getIndex(i);
            switch (index){
                case R.styleable.NavBarRadioButton_iconLeft:
                    left = array.getDrawable(index);
                    break;
                case R.styleable.NavBarRadioButton_iconTop:
                    top = array.getDrawable(index);
                    break;
                case R.styleable.NavBarRadioButton_iconRight:
                    right = array.getDrawable(index);
                    break;
                case R.styleable.NavBarRadioButton_iconBottom:
                    bottom = array.getDrawable(index);
                    break;
                case R.styleable.NavBarRadioButton_iconSize:
                    // Used by the icon call below; the 50 fallback matches the field default.
                    iconSize = array.getDimensionPixelSize(index, 50);
                    break;
            }

        }
        array.recycle();
        // Runs after the loop, so the icons get the iconSize from the attributes whatever order
        // the attributes come in.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

    }

    public void setChangeFontTextViewLanguage(Context context){
        if(textResName != null){
            // The name is resolved to an id at runtime; a name with no matching string gives id 0,
            // and getString then throws.
            int strId = context.getResources().getIdentifier(textResName, "string", context.getApplicationInfo().packageName);
            setText(context.getString(strId));
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom){
        // Icons ignore their intrinsic size here: each non-null drawable gets bounds from 0 to
        // iconSize on both axes, so a 96x48 image with iconSize 50 is drawn at 50x50.
        if (left != null) {
            left.setBounds(0, 0, iconSize, iconSize);
        }
        if (right != null) {
            right.setBounds(0, 0, iconSize, iconSize);
        }
        if (top != null) {
            top.setBounds(0, 0, iconSize, iconSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }


}
