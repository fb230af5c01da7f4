/*
 * Shows a string resource picked by name in layout XML. The constructor reads the resourceKey
 * attribute, and when it is non-empty, setChangeFontTextViewLanguage looks that name up as a
 * string resource of the app's own package and sets it as the text. setViewFontSize turns a saved
 * text-size preference into a fixed size in sp.
 */
package com.zalroto.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalroto.R;

public class ChangeFontTextView extends TextView {

	private String resourceKey;

	public ChangeFontTextView(Context context) {
		super(context);
	}

	public ChangeFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ChangeFontTextViewStyle);

		resourceKey = typedArray.getString(R.styleable.ChangeFontTextViewStyle_resourceKey);
		// A missing attribute gives null and an empty one gives "". Either way the text from the
		// normal TextView attributes stays.
		if (resourceKey != null && !resourceKey.equals("")) {
			setChangeFontTextViewLanguage(context);
		}

		String textSize = typedArray.getString(R.styleable.ChangeFontTextViewStyle_textSizeKey);
		if (textSize != null && !textSize.equals("")) {
		}
		typedArray.recycle();
	}

	@SuppressWarnings("unused")
	private void setViewFontSize(Context context) {
		SharedPreferences setting = context.getSharedPreferences(
				"text_font_style", Context.MODE_PRIVATE);
		// If the key is missing, the default is size_normal (16sp). Any stored value other than
		// the two known ones falls through to 24sp.
		String textSizeSetting = setting.getString("text_size", "size_normal");
		if (textSizeSetting.equals("size_normal")) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (textSizeSetting.equals("size_bigger")) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}else{
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}
	}
	

	/**
	 * Reports focus at all times, so TextView behaviour that needs focus, such as a marquee
	 * ellipsize, runs without the view really holding focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	public void setChangeFontTextViewLanguage(Context context) {

		try {
			// getIdentifier gives 0 for an unknown name. getString(0) then throws, the catch
			// prints the trace, and the text stays as it was.
			int resource_id = context.getResources().getIdentifier(
					resourceKey, "string",
					context.getApplicationInfo().packageName);
			this.setText(context.getString(resource_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
