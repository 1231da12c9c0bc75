package com.miletec.framework.util.tech.report;

/**
 * Resource ids of the application, set by it at start-up, so that the reporting classes do not
 * depend on the application's R class.
 */
public final class ProjectContext {
	private ProjectContext() {
	}

	/**
	 * String resource ids used by {@link BugReporter#createSendReportRequestDialog}.
	 */
	public static class R {
		/**
		 * These are 0 until the application assigns them, which must happen before a report dialog
		 * is built.
		 */
		public static int ok_text_id;
		public static int cancel_text_id;
		public static int send_bug_report_question_text_id;
		public static int send_bug_report_title_id;
	}
}
