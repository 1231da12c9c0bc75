package com.miletec.framework.util.tech.report;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Positive button handler of the "send report?" dialog: sends the report of the error via email.
 */
public class SendBugReportDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Kept until the click, so it must still be usable when the dialog is answered.
	 */
	private final Context context;
	private final Throwable error;
	private final int reportTitleResourceId;

	public SendBugReportDialogListener(Context context, Throwable error, int reportTitleResourceId) {
		this.context = context;
		this.error = error;
		this.reportTitleResourceId = reportTitleResourceId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new reporter is built on each click. The dialog and the pressed button are not used.
		new BugReporter(error).reportViaEmail(context, reportTitleResourceId);
	}
}
