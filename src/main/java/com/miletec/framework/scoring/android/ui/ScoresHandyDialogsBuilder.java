/*
 * Builds one-button Android alert dialogs that tell the user a score upload succeeded or failed,
 * or that downloading top scores failed. The constructor resolves four named string resources
 * against the given context. Each public create method then hands one resolved message identifier
 * to a shared helper, which adds the resolved OK label as the only button.
 */
package com.miletec.framework.scoring.android.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.resloader.StringResource;

/**
 * The builder that creates "small" dialogs that must be shown to user to 
 * completely expose the scoring process
 * 
 *
 */

public class ScoresHandyDialogsBuilder
{
  private final StringResource scoresSubmitSucceeded = new StringResource("tnt_framework_scoring_dialog_scores_submitted_success_message");
  
  private final StringResource scoresSubmitFailed  = new StringResource("tnt_framework_scoring_dialog_scores_submitted_failed_message");
  
  private final StringResource topScoresDownloadFailed = new StringResource("tnt_framework_scoring_dialog_scores_top_download_failed");
  
  private final StringResource dialogOkBtnTitle = new StringResource("tnt_framework_scoring_dialog_ok_btn_title");
  
  private final Context context;
  
  public ScoresHandyDialogsBuilder(Context context)
  {
    this.context = context;
    
    // The resource identifiers read later by the create methods come from this one-time
    // resolution, so it must run before any dialog is built.
    LocalResourcesLoader.initializeResources(context, false,        
        scoresSubmitSucceeded, scoresSubmitFailed, topScoresDownloadFailed,
        dialogOkBtnTitle);   
  } // <init>
  
  private AlertDialog createMessageDialog(int strResourceId)
  {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setMessage(strResourceId);
    // A null listener means pressing OK only dismisses the dialog.
    alertDialog.setPositiveButton(dialogOkBtnTitle.getResourceIdentifier(), null);
    // Each call builds a new dialog that is not yet shown; the caller must show it.
    return alertDialog.create();
  } // createMessageDialog
  
  public AlertDialog createScoresUploadFailedDialog()
  {
    return createMessageDialog(scoresSubmitFailed.getResourceIdentifier());
  } // createScoresUploadFailedDialog
  
  public AlertDialog createScoresUploadSuccessDialog()
  {
    return createMessageDialog(scoresSubmitSucceeded.getResourceIdentifier());
  } // createScoresUploadSuccessDialog
  
  public AlertDialog createTopScoresDownloadFailedDialog()
  {
    return createMessageDialog(topScoresDownloadFailed.getResourceIdentifier());
  } // createTopScoresDownloadFailedDialog
} // ScoresHandyDialogsBuilder
