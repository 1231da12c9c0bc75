package com.miletec.framework.util.tech.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * Utility class for reporting application crash reports.
 * <p>
 * Principle of usage:
 * <ul>
 * <li> Create instance of the reporter.
 * <li> Call <code>reportViaEmail()</code> or <code>BugReporter.createSendReportRequestDialog()</code> to send or save report
 * </ul>
 * <p>
 * This class has the <code>android.util.Log</code>, <code>java.lang.StringBuilder</code> and
 * <code>java.lang.StackTraceElement</code> dependencies.
 */
public final class BugReporter {
	/**
	 * Buffer size in bytes for the <code>StringBuilder</code>-based text processing.
	 */
	private static final int STRING_BUFFER_SIZE = 1024;

	/**
	 * Single message for the "Unknown" label in the log and report.
	 */
	private static final String REPORT_UNKNOWN = "Unknown";

	/**
	 * Single message for the "no description" label in the log and report.
	 */
	private static final String REPORT_NO_DESCRIPTION = "no description";

	/**
	 * Subject line for the auto-reporting letters. Developer need to specify here its name and game's name.
	 */
	private static final String REPORT_SUBJECT = "Crash: PiggyBank application";

	/**
	 * Destination email address. Developer need to specife here your address for feedback.
	 */
	private static final String REPORT_EMAIL = "crash.reports@studio.example";

	/**
	 * Free text before report's body. Developer need to make his/her changes here.
	 */
	private static final String REPORT_PREFIX = "Unknown error happen. Please, mail to " + REPORT_EMAIL + ".\nException '";

	/**
	 * Extra characters added to every call stack line of the report (tab and line break).
	 */
	private static final int SYMBOLS_PER_STACK_ELEMENT = 2;

	/**
	 * Free text symbols used as markup in the log or in the report. Actually, the value means the count of non-symbol
	 * and markup characters which need to be showed up in the log or in the report.
	 */
	private static final int FREE_TEXT_LENGTH = REPORT_PREFIX.length() + 15;


	/**
	 * Stores the name of exception class such as <code>java.lang.IllegalArgumentException</code>.
	 */
	private String exceptionClass;

	/**
	 * Stores the description of the exception which was passed to the class constructor.
	 */
	private String crashDescription;

	/**
	 * Array stores every element from the catching causation exception. It allows to protect picture against changing
	 * in the original exception's stack.
	 */
	private String[] callStack;

	/**
	 * Stores the length of internal report in symbols. Used for buffer size estimation.
	 */
	private int reportLength = 0;


	/**
	 * Default constructor. Initializes an internal structures of class instance.
	 * @param incomeError - the exception which description subject to declaring. Can be <code>null</code> -
	 * the <code>REPORT_UNKNOWN</code> value will be assynged to
	 * the <code>exceptionClass</code> field and <code>REPORT_NO_DESCRIPTION</code> - to
	 * the <code>crashDescription</code> field.
	 */
	public BugReporter(Throwable incomeError) {
		if (null == incomeError) {
			this.exceptionClass = REPORT_UNKNOWN;
			this.crashDescription = REPORT_NO_DESCRIPTION;
			// The estimate counts only the two label lengths; with no stack there are no per-line
			// characters to add.
			this.reportLength = this.exceptionClass.length() + this.crashDescription.length();
		} else {
			// The fully qualified class name is used, so the report shows the exception type even
			// when the message is empty.
			this.exceptionClass = incomeError.getClass().getName();
			this.reportLength += this.exceptionClass.length();
			// A throwable without a message gets REPORT_NO_DESCRIPTION, so crashDescription is
			// never null.
			String message = incomeError.getMessage();
			if (null == message) {
				this.crashDescription = REPORT_NO_DESCRIPTION;
			} else {
				this.crashDescription = message;
			}
			this.reportLength += this.crashDescription.length();
			// One builder is reused for every frame and cleared before each, so only one buffer is
			// allocated per report.
			StringBuilder converter = new StringBuilder(STRING_BUFFER_SIZE);
			StackTraceElement[] stack = incomeError.getStackTrace();
			// When the stack is null, callStack stays null and both report methods skip the stack
			// section.
			if (null != stack) {
				this.callStack = new String[stack.length];
				for (int i = 0; i < stack.length; i++) {
					converter.delete(0, converter.length());
					StackTraceElement element = stack[i];
					// Each frame is rendered as class.method(file:line); a missing file name is
					// appended as the text "null".
					converter.append(element.getClassName()).
						append('.').append(element.getMethodName()).
						append('(').append(element.getFileName()).
						append(':').append(element.getLineNumber()).
						append(')');
					this.callStack[i] = converter.toString();
					// The extra 1 per frame reserves room for a separator; the tab and line break
					// are counted again through SYMBOLS_PER_STACK_ELEMENT when the buffer is
					// sized.
					this.reportLength += this.callStack[i].length() + 1;
				}
			}
		}
	}    

	/**
	 * Creates the modal confirming dialog. If the dialog will be canceled and the context parameter is
	 * the instance of <code>android.app.Activity</code> class, the instance will be finished.
	 * @param context - the desired context for the dialog.
	 * @param handler - the desired handler of the user reaction.
	 * @return the created modal dialog.
	 */
	public static Dialog createSendReportRequestDialog(final Context context, final DialogInterface.OnClickListener handler) {
		// The dialog is built directly rather than through Builder setters, so title, message and
		// buttons are set on the dialog itself.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(ProjectContext.R.send_bug_report_title_id);
		dialog.setMessage(context.getResources().getString(ProjectContext.R.send_bug_report_question_text_id));
		// Cancelling with the back key does not run the negative button's listener, so the
		// activity is finished only when the cancel button is pressed.
		dialog.setCancelable(true);
		// The positive button hands the user's choice to the caller's handler; this class does not
		// send anything itself.
		dialog.setButton(context.getResources().getString(ProjectContext.R.ok_text_id), handler);
		dialog.setButton2(
			context.getResources().getString(ProjectContext.R.cancel_text_id),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any context other than an Activity leaves the dialog simply dismissed.
					if (context instanceof Activity) {
						((Activity)context).finish();
					}
				}
			});
		return dialog;
	}

	/**
	 * Writes the internal report into the Android log.
	 */
	public void reportIntoLog() {
		// Capacity is the constructor's length estimate plus fixed markup plus a tab and a line
		// break per frame, so the builder normally does not need to grow.
		StringBuilder reportMessage = new StringBuilder(
			this.reportLength + FREE_TEXT_LENGTH + SYMBOLS_PER_STACK_ELEMENT * (null != this.callStack ? this.callStack.length : 0));

		// The log line has the form class:description, followed by one tab-indented line per stack
		// frame.
		reportMessage.append(this.exceptionClass).append(':').append(this.crashDescription).append('\n');
		if (null != this.callStack) {
			for (int i = 0; i < this.callStack.length; i++) {
				String callerItem = this.callStack[i];
				reportMessage.append('\t').append(callerItem).append('\n');
			}
		}
		Log.e("PiggyBankReporter", reportMessage.toString());
	}

	/**
	 * Initiates the reporting procedure via email. This method starts an UI activity which allows reporting.
	 * @param context - the context of UI-based report message.
	 * @param reportTitleResourceId - the id of title's string resource.
	 * @return <code>true</code> if report intent created, <code>false</code> otherwise.
	 */
	public boolean reportViaEmail(final Context context, final int reportTitleResourceId) {
		// A zero resource id is rejected because it cannot name a string for the chooser title.
		if ((null == context) || (0 == reportTitleResourceId)) {
			throw new IllegalArgumentException(
				"'context' must be non-null and 'reportTitleResourceId' must be non-zero");
		}

		// The report is logged first, so it is kept in the log even if no mail activity is
		// started.
		reportIntoLog();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{REPORT_EMAIL});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, REPORT_SUBJECT);
		emailIntent.setType("text/plain");
		// NEW_TASK starts the chosen mail activity in a task of its own.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		StringBuilder reportMessage = new StringBuilder(reportLength + FREE_TEXT_LENGTH + SYMBOLS_PER_STACK_ELEMENT * (null != this.callStack ? this.callStack.length : 0));
		// REPORT_PREFIX ends with an opening quote, which the "': " appended after the class name
		// closes.
		reportMessage.append(REPORT_PREFIX).append(this.exceptionClass).
			append("': ").append(this.crashDescription).append('\n');
		if (null != this.callStack) {
			for (int i = 0; i < this.callStack.length; i++) {
				String callerItem = this.callStack[i];
				reportMessage.append('\t').append(callerItem).append('\n');
			}
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, reportMessage.toString());
		Intent chooserIntent = Intent.createChooser(emailIntent, context.getResources().getString(reportTitleResourceId));

		boolean startResult;
		// Only a non-null chooser is started; otherwise the method returns false without starting
		// anything.
		if (null == chooserIntent) {
			startResult = false;
		} else {
			// NEW_TASK lets the chooser start from a context that is not an Activity. If no
			// activity can handle the chooser, startActivity throws and no value is returned.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooserIntent);
			startResult = true;
		}

		return startResult;
	}
}
