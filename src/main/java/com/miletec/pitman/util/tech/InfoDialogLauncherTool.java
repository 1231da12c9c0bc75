/*
 * Single-method callback through which code asks for an informational text to be shown.
 */
package com.miletec.pitman.util.tech;

public interface InfoDialogLauncherTool {
	void showMe(String infoText);
}
