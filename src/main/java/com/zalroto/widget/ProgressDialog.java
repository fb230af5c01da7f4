/*
 * Shows a progress dialog from the progress_dialog layout; its title, size text, progress text and
 * bar value are set through chainable setters while a task runs. The cancel button is bound to
 * onClick in the constructor, so pressing it dismisses the dialog even if setCancelButton was
 * never called.
 */
package com.zalroto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalroto.R;

public class ProgressDialog extends Dialog implements View.OnClickListener {

	TextView titleView;
	TextView progressTextView;
	TextView sizeView;
	Button cancelButton;
	View.OnClickListener cancelListener;
	private ProgressBar progressBar;

	public ProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_dialog);
		cancelButton = findViewById(R.id.progress_cancel);
		titleView = findViewById(R.id.progress_title);
		sizeView = findViewById(R.id.progress_size);
		progressTextView = findViewById(R.id.progress_now_prg);
		progressBar = findViewById(R.id.progress_progressbar);
		cancelButton.setOnClickListener(this);
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * The value goes straight to the ProgressBar, which keeps it between zero and the bar's max.
	 */
	public ProgressDialog setProgress(int progress) {
		progressBar.setProgress(progress);
		return this;
	}

	public ProgressDialog setSizeText(String sizeText) {
		sizeView.setText(sizeText);
		return this;
	}

	public ProgressDialog setCancelButton(String msg, View.OnClickListener listener) {
		cancelButton.setText(msg);
		// Unlike the alert dialog's button setters, this does not change visibility; it only sets
		// the label and the listener that runs before dismiss.
		cancelListener = listener;
		return this;
	}

	public ProgressDialog setProgressText(String msg) {
		progressTextView.setText(msg);
		return this;
	}

	public ProgressDialog setTitleText(String title) {
		titleView.setText(title);
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progress_cancel:
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			dismiss();
			break;
		default:
		}
	}

}
