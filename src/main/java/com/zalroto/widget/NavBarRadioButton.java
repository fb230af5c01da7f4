package com.zalroto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalroto.R;

public class NavBarRadioButton extends RadioButton {

    private String textResName;
    private int iconSize = 50;

    public NavBarRadioButton(Context context) {

        super(context);
    }

    public NavBarRadioButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        // The indices 0 to 5 used below are positions in R.styleable.NavBarRadioButton and must
        // keep matching that array's order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavBarRadioButton);

        textResName = array.getString(5);
        setChangeFontTextViewLanguage(context);

        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        int index;
        // This loop visits only attributes that are set. If index 0 is absent, iconSize keeps its
        // default of 50.
        for(int i = 0, len = array.getIndexCount(); i < len; i++){
            index = array.getIndex(i);
            switch (index){
                case 2:
                    left = array.getDrawable(index);
                    break;
                case 1:
                    top = array.getDrawable(index);
                    break;
                case 4:
                    right = array.getDrawable(index);
                    break;
                case 3:
                    bottom = array.getDrawable(index);
                    break;
                case 0:
                    iconSize = array.getDimensionPixelSize(index, 50);
                    break;
            }

        }
        array.recycle();
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

    }

    public void setChangeFontTextViewLanguage(Context context){
        if(textResName != null){
            // textResName must name a string resource in the application package.
            int strId = context.getResources().getIdentifier(textResName, "string", context.getApplicationInfo().packageName);
            setText(context.getString(strId));
        }
    }

    /**
     * Every icon is forced to a square of iconSize pixels, whatever its intrinsic size.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom){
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
