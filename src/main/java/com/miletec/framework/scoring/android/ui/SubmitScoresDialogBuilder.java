package com.miletec.framework.scoring.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miletec.framework.resloader.IdResource;
import com.miletec.framework.resloader.LayoutResource;
import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.resloader.StringResource;

/**
 * The class that builds the dialog to be shown to input 
 * 
 *
 */

public class SubmitScoresDialogBuilder
{
  // the 'callback' that will be called on the SUBMIT scores
  public static interface SubmitScoresCallback
  {
    /**
     * The callback that will receive all text that user inputted 
     * to submit scores
     * 
     * @param nickname The nickname
     * @param comment The comment
     */
    public void submitScores(String nickname, String comment);
  } // SubmitScoresCallback
  
  /**
   * Keys inside the preferences file that keeps the last entered nickname and comment between
   * dialogs.
   */
  private static final String OPTION_NICKNAME_KEY            = "nickname";
  private static final String OPTION_COMMENT_KEY             = "comment";
  
  private static final String TEMP_OPTIONS_FILE   = "tnt_framework_scoring_nickname_comment_cached_scores";
  /**
   * Prefill values used until the user has submitted once. After that, the stored text replaces
   * them.
   */
  private static final String DEFAULT_NICKNAME               ="nickname";
  private static final String DEFAULT_COMMENT                ="comment";
  
  private final LayoutResource scoresSubmitDialogLayout = new LayoutResource("tnt_framework_scoring_dialog_submit_scores");

  private final StringResource submitBtnLbl = new StringResource("tnt_framework_scoring_dialog_submit_scores_submit_btn_lbl");
  
  private final StringResource cancelBtnLbl = new StringResource("tnt_framework_scoring_dialog_submit_scores_cancel_btn_lbl");

  private final IdResource labelHeader = new IdResource("tnt_framework_scoring_dialog_submit_scores_header");

  private final IdResource textEditNickname = new IdResource("tnt_framework_scoring_dialog_submit_scores_nickname_txt");

  private final IdResource textEditComment = new IdResource("tnt_framework_scoring_dialog_submit_scores_comment_txt");
  
  private final String scoringDialogTitle;
  
  private final Context context;
  
  public SubmitScoresDialogBuilder(Context context, String scoringDialogTitle)
  {
    this.context = context;
    this.scoringDialogTitle = scoringDialogTitle;
    
    // Resolves the layout, label and view ids, so it must finish before createDialog inflates the
    // layout.
    LocalResourcesLoader.initializeResources(context, false,
        scoresSubmitDialogLayout, submitBtnLbl, cancelBtnLbl,
        labelHeader, textEditNickname, textEditComment);
  } // <init>
  
  public Dialog createDialog(final SubmitScoresCallback callback)
  {
    View submitView = View.inflate(context, scoresSubmitDialogLayout.getResourceIdentifier(), null);
    // find the controls
    TextView scoreRecordHeader = (TextView) submitView.findViewById(labelHeader.getResourceIdentifier());
    // Declared final because the submit listener reads these fields when the button is clicked,
    // long after this method returns.
    final EditText nickname = (EditText) submitView.findViewById(textEditNickname.getResourceIdentifier());
    final EditText comment = (EditText) submitView.findViewById(textEditComment.getResourceIdentifier());

    // set the title
    scoreRecordHeader.setText(scoringDialogTitle);

    // initialize the controls from the data from the 'cache'
    final SharedPreferences options = context.getSharedPreferences(TEMP_OPTIONS_FILE, Context.MODE_PRIVATE);
    // Prefills the fields with the previous submission so the user does not retype them.
    nickname.setText(options.getString(OPTION_NICKNAME_KEY, DEFAULT_NICKNAME));
    comment.setText(options.getString(OPTION_COMMENT_KEY, DEFAULT_COMMENT));

    // create the dialog
    AlertDialog.Builder scoreRecordUpload = new AlertDialog.Builder(context);

    // The header label inside the custom view holds the title. The builder's own title is never
    // set.
    scoreRecordUpload.setView(submitView);

    // add all needed buttons
    scoreRecordUpload.setPositiveButton(submitBtnLbl.getResourceIdentifier(), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // extract the text from controls for submit
        String nicknameTxt = nickname.getText().toString().trim(); // remove 'just-empty' sequences
        // Trimming happens before saving and before the callback. A whitespace-only entry
        // therefore arrives as an empty string rather than being rejected.
        String commentTxt = comment.getText().toString().trim();   // leading and trailing spaces
        
        // save them as the options
        options.edit()
                        .putString(OPTION_NICKNAME_KEY, nicknameTxt)
                        .putString(OPTION_COMMENT_KEY, commentTxt)
                        .commit();
        
        // call the 'callback' with the data
        callback.submitScores(nicknameTxt, commentTxt);
      } // onClick
    });

    // Cancel only dismisses the dialog. It does not save the text or call the callback.
    scoreRecordUpload.setNegativeButton(cancelBtnLbl.getResourceIdentifier(), null);

    return scoreRecordUpload.create();
  } // createDialog
} // SubmitScoresDialogBuilder
