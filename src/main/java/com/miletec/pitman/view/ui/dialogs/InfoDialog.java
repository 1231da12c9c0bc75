/*
 * Shows a text in a dialog inflated from the info_dialog layout: the caller constructs it, sets
 * the text and shows it, and the close button dismisses it.
 */
package com.miletec.pitman.view.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miletec.pitman.R;

/**
 * Modal dialog showing an information text with a button that closes it.
 */
public class InfoDialog extends Dialog {
	private final TextView infoText;

	public InfoDialog(Context context) {
		super(context);
		setContentView(R.layout.info_dialog);
		infoText = (TextView) findViewById(R.id.info_dialog_info_txt);
		findViewById(R.id.info_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The text view is looked up once in the constructor, so the text can be set before or after
	 * the dialog is shown.
	 */
	public void setInfoText(String text) {
		infoText.setText(text);
	}
}
