/*
 * Drives the scoring dialogs on top of the two network tasks. suggestUserToPostScore shows the
 * submit dialog, whose callback uploads through ScoreUploadTask. On success it chains into a top
 * download that carries the same nickname and score, and displayTop renders the downloaded top in
 * an AlertDialog. Configuration comes from resources initialized once in the constructor. The six
 * optional hooks let the caller react at the end of each branch, mostly when the related dialog is
 * dismissed.
 */
package com.miletec.framework.scoring.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.miletec.framework.resloader.IntegerResource;
import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.resloader.StringResource;
import com.miletec.framework.scoring.android.format.ScoresFormatter;
import com.miletec.framework.scoring.android.ui.ScoresHandyDialogsBuilder;
import com.miletec.framework.scoring.android.ui.SubmitScoresDialogBuilder;
import com.miletec.framework.scoring.android.ui.TopScoresViewBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scoring Tool has the core logic, which displays the scoring dialogs and runs the actions.
 * It provides 2 main actions: submitting scores and showing top to the user. The flow is:
 * <p/>
 * <ul>
 * <li> Suggest user to submit his score
 * <li> If he agrees to submit, make him fill nickname and short comment
 * <li> Upload the score and wait till server responds
 * <li> Ask server for the top given user name and score and show it to player
 * </ul>
 * The top scores can also be shown without submitting.
 */
public class ScoringTool
{
    //resources
    private final StringResource appName = new StringResource("tnt_framework_scoring_configuration_app_name");
    private final StringResource sortDirection = new StringResource("tnt_framework_scoring_configuration_sort_direction");
    /**
     * Read as an int and sent as top_size in every top request.
     */
    private final IntegerResource topSize = new IntegerResource("tnt_framework_scoring_configuration_top_size");
    private final StringResource preSubmitMessage = new StringResource("tnt_framework_scoring_configuration_pre_submit_message");
    private final StringResource noScoresMessage = new StringResource("tnt_framework_scoring_dialog_no_scores");
    private final StringResource okBtnTitle = new StringResource("tnt_framework_scoring_dialog_ok_btn_title");

    private final Context context;

    private final ScoresFormatter formatter;

    private final ScoresHandyDialogsBuilder handyDialogsBuilder;
    private final TopScoresViewBuilder topScoresViewBuilder;

    //Hooks
    private Hook downloadFailedHook = null;
    /**
     * Every hook may stay null, in which case that event is silently ignored. The failure hooks
     * and downloadSucceededHook fire when the related dialog is dismissed, not when the network
     * result arrives.
     */
    private Hook downloadCanceledHook = null;
    private Hook downloadSucceededHook = null;
    private Hook submitFailedHook = null;
    private Hook submitCanceledHook = null;
    private Hook submitSucceededHook = null;

    public static interface Hook
    {
        public void hook();
    }

    /**
     * Both dependencies are required; the formatter is shared with TopScoresViewBuilder and used
     * for the pre-submit message. All six configuration resources are initialized here, before any
     * public method reads their content.
     */
    public ScoringTool(Context context, ScoresFormatter formatter)
    {
        if (context == null || formatter == null)
        {
            throw new IllegalArgumentException("Both context and formatter must not be null");
        }
        this.context = context;
        this.formatter = formatter;

        //create simple builders
        this.handyDialogsBuilder = new ScoresHandyDialogsBuilder(context);
        this.topScoresViewBuilder = new TopScoresViewBuilder(context, formatter);

        LocalResourcesLoader.initializeResources(context, true,
                appName, sortDirection,
                topSize, preSubmitMessage,
                noScoresMessage, okBtnTitle);
    }

    /**
     * Renders a downloaded response. An empty "top" array gets the no-scores message instead of a
     * list. requested_record may be missing, which leaves current null, and requested_place then
     * defaults to 0 through optInt. A missing "top" array throws, so only a log entry is left, no
     * dialog appears, and downloadSucceededHook never fires.
     */
    private void displayTop(JSONObject top)
    {
        try
        {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            // The OK button has no click listener, so it only closes the dialog. Closing still
            // triggers the dismiss listener set below.
            alertDialogBuilder.setPositiveButton(okBtnTitle.getResourceIdentifier(), null);

            JSONArray topJsonArr = top.getJSONArray("top");
            if (topJsonArr.length() != 0)
            {
                JSONObject current = top.optJSONObject("requested_record");
                int numericPlace = top.optInt("requested_place");
                alertDialogBuilder.setView(topScoresViewBuilder.createTopScoresLayout(topJsonArr, current, numericPlace));
            }
            else
            {
                alertDialogBuilder.setMessage(noScoresMessage.getContent());
            }

            AlertDialog topDialog = alertDialogBuilder.create();
            // The success hook is tied to dismissal, so it runs only after the user has closed the
            // top dialog.
            topDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    if (downloadSucceededHook != null)
                    {
                        downloadSucceededHook.hook();
                    }
                }
            });
            topDialog.show();
        }
        catch (Exception e)
        {
            Log.e("ScoresDownloadTask", "Failed to show scores dialog", e);
        }
    }

    /**
     * Starts a fresh ScoresDownloadTask per request, since an AsyncTask instance can execute only
     * once. The anonymous listener maps each outcome onto the matching hook or dialog.
     */
    private void downloadTop(JSONObject scoringRequest)
    {
        new ScoresDownloadTask(context, new ScoresDownloadTask.ScoresDownloadStatusListener()
        {
            public void cancelled()
            {
                if (downloadCanceledHook != null)
                {
                    downloadCanceledHook.hook();
                }
            }

            public void failed()
            {
                final AlertDialog downloadFailedDialog = handyDialogsBuilder.createTopScoresDownloadFailedDialog();
                downloadFailedDialog.show();
                // The listener is attached just after show(). It still catches the dismissal,
                // which only happens later through user interaction.
                downloadFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (downloadFailedHook != null)
                        {
                            downloadFailedHook.hook();
                        }
                    }
                });
            }

            public void success(JSONObject topScores)
            {
                displayTop(topScores);
            }
        }).execute(scoringRequest);
    }

    /**
     * Adding nickname and score lets the top request refer to the record that was just uploaded.
     */
    private void showWorldTop(final String itemPath, final String nickname, final int score)
    {
        downloadTop(RequestFactory.generateTopScoresRequest(appName.getContent(), itemPath, topSize.getContent(), sortDirection.getContent(), nickname, score));
    }

    private void submitScores(final String itemPath, final String nickname, final String comment, final int score)
    {
        final JSONObject scoresPostRequest = RequestFactory.generateScoresPostRequest(appName.getContent(), itemPath, nickname, score, comment);
        new ScoreUploadTask(context, new ScoreUploadTask.ScoreUploadStatusListener()
        {
            // The top download is started first and submitSucceededHook fires straight away. The
            // hook therefore runs while the download is still in progress, not after the top
            // dialog closes.
            public void success()
            {
                showWorldTop(itemPath, nickname, score);
                if (submitSucceededHook != null)
                {
                    submitSucceededHook.hook();
                }
            }

            public void failed()
            {
                // A failed upload shows an error dialog and does not attempt the top download.
                // submitFailedHook runs once that dialog is dismissed.
                final AlertDialog submitFailedDialog = handyDialogsBuilder.createScoresUploadFailedDialog();
                submitFailedDialog.show();
                submitFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (submitFailedHook != null)
                        {
                            submitFailedHook.hook();
                        }
                    }
                });
            }

            public void cancelled()
            {
                if (submitCanceledHook != null)
                {
                    submitCanceledHook.hook();
                }
            }
        }).execute(scoresPostRequest);
    }

    public void setDownloadCanceledHook(Hook downloadCanceledHook)
    {
        this.downloadCanceledHook = downloadCanceledHook;
    }

    public void setDownloadFailedHook(Hook downloadFailedHook)
    {
        this.downloadFailedHook = downloadFailedHook;
    }

    public void setDownloadSucceededHook(Hook downloadSucceededHook)
    {
        this.downloadSucceededHook = downloadSucceededHook;
    }

    public void setSubmitCanceledHook(Hook submitCanceledHook)
    {
        this.submitCanceledHook = submitCanceledHook;
    }

    public void setSubmitFailedHook(Hook submitFailedHook)
    {
        this.submitFailedHook = submitFailedHook;
    }

    public void setSubmitSucceededHook(Hook submitSucceededHook)
    {
        this.submitSucceededHook = submitSucceededHook;
    }

    /**
     * Shows the world top for specified path.
     *
     * @param itemPath the path to show scores dialog at.
     */
    public void showWorldTop(String itemPath)
    {
        // Sends the four-key top request with no nickname or score.
        downloadTop(RequestFactory.generateTopScoresRequest(appName.getContent(), itemPath, topSize.getContent(), sortDirection.getContent()));
    }

    /**
     * Suggests user to submit his score to the score system.
     *
     * @param itemPath scores specific identifier (score board, level name etc)
     * @param score    plain score, formatted by the formatter for display
     */
    public void suggestUserToPostScore(final String itemPath, final int score)
    {
        //create message to display based on formatter
        String formattedScoreMessage = String.format(preSubmitMessage.getContent(), formatter.formatScore(score));
        new SubmitScoresDialogBuilder(context, formattedScoreMessage).createDialog(new SubmitScoresDialogBuilder.SubmitScoresCallback()
        {
            public void submitScores(String userNickname, String userComment)
            {
                // The anonymous callback declares its own submitScores, which hides the outer
                // method by name. The call must therefore be qualified with ScoringTool.this to
                // reach the four-argument version.
                ScoringTool.this.submitScores(itemPath, userNickname, userComment, score);
            }
        }
        ).show();
    }
}
