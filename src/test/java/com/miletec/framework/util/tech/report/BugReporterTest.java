/*
 * Checks that reporting a bug by email from the application context succeeds and starts a chooser
 * activity, which Robolectric records on the application's shadow.
 */
package com.miletec.framework.util.tech.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.miletec.pitman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BugReporterTest {
	@Test
	public void emailReportStartsChooserFromApplicationContext() {
		final Application application = RuntimeEnvironment.getApplication();
		assertTrue(new BugReporter(new IllegalStateException("broken")).reportViaEmail(application, R.string.send_bug_report_title));
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(application).getNextStartedActivity().getAction());
	}
}
