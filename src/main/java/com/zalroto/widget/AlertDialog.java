/*
 * Builds a dialog from the alert layout and wires both buttons to this object. Each click goes
 * through onClick, which runs the listener stored by the matching setter and then closes the
 * dialog. The setters return the dialog so calls can be chained before show, and each button
 * setter also makes its button visible.
 */
package com.zalroto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalroto.R;

/**
 * Dialog with title(or empty title), sub-message, positive-button, negative-button
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
	View.OnClickListener positiveListener;
	View.OnClickListener negativeListener;
	Button negativeButton;
	Button positiveButton;
	TextView messageView;
	TextView titleView;
	View centerLine;

	public AlertDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.alert);
		negativeButton = findViewById(R.id.alert_negativebutton);
		positiveButton = findViewById(R.id.alert_positivebutton);
		centerLine = findViewById(R.id.alert_center_line);
		messageView = findViewById(R.id.alert_msg);
		titleView = findViewById(R.id.alert_title);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		// The attributes object is changed in place to stretch the window across the screen width
		// with a horizontal margin.
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().horizontalMargin = 200f;
	}

	public AlertDialog setMessage(String msg) {
		messageView.setText(msg);
		return this;
	}

	public AlertDialog setNegativeButton(String msg, View.OnClickListener listener) {
		negativeButton.setText(msg);
		this.negativeListener = listener;
		negativeButton.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setTitleText(String title) {
		titleView.setText(title);
		return this;
	}

	public AlertDialog setPositiveButton(String msg, View.OnClickListener listener) {
		// The positive label is applied whether or not a negative button is set.
		positiveButton.setText(msg);
		positiveListener = listener;
		// The centre divider is shown only here, so it appears with the positive button and stays
		// as the layout left it when only a negative button is set.
		centerLine.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		// For either button a missing listener is skipped but dismiss still runs, so a button set
		// with a null listener just closes the dialog; other ids do nothing.
		switch (v.getId()) {
		case R.id.alert_negativebutton:
			if (negativeListener != null) {
				negativeListener.onClick(v);
			}
			dismiss();
			break;
		case R.id.alert_positivebutton:
			if (positiveListener != null) {
				positiveListener.onClick(v);
			}
			dismiss();
			break;
		default:
		}
	}
}
