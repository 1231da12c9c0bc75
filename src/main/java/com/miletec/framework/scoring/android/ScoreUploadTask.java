/*
 * Uploads one score submission to the URL held in a string resource and shows a cancellable
 * spinner while it runs. The JSON request is sent as a single UTF-8 form field named request, and
 * the first line of the reply is parsed as JSON. The upload succeeds only when that reply's result
 * field equals "ok". The listener then hears success, failed for any error or other reply, or
 * cancelled if the dialog was cancelled.
 */
package com.miletec.framework.scoring.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.resloader.StringResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ScoreUploadTask extends AsyncTask<JSONObject, Void, Boolean>
{
    private final Context context;
    private final ScoreUploadStatusListener hook;

    //resources
    private StringResource scoresUploadUrl = new StringResource("tnt_framework_scoring_configuration_scores_upload_url");
    private StringResource uploadingScoresMessage = new StringResource("tnt_framework_scoring_dialog_submitting_message");

    //dialog
    private ProgressDialog progressDialog = null;

    /**
     * Rejects null arguments, then initializes both string resources through LocalResourcesLoader,
     * so their content is ready when onPreExecute and doInBackground read it.
     */
    public ScoreUploadTask(Context context, ScoreUploadStatusListener hook)
    {
        if (context == null || hook == null)
        {
            throw new IllegalArgumentException("Invalid argument(s) for scores upload task.");
        }
        this.context = context;
        this.hook = hook;
        LocalResourcesLoader.initializeResources(context, true, scoresUploadUrl, uploadingScoresMessage);
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(uploadingScoresMessage.getContent());
        // Cancelling the dialog cancels the task with interruption. AsyncTask then calls
        // onCancelled instead of onPostExecute, so the listener hears cancelled rather than
        // failed.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                cancel(true);
            }
        });
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(JSONObject... jsonObjects)
    {
        // Only the first argument is sent and extra ones are ignored. An empty call throws here,
        // outside the try, so the exception is not turned into a failed result.
        if (jsonObjects.length == 0)
        {
            throw new RuntimeException("No request arguments for score upload.");
        }

        String request = jsonObjects[0].toString();

        BufferedReader in = null;
        HttpClient httpClient = null;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("request", request));

            final HttpPost httpPost = new HttpPost(scoresUploadUrl.getContent());
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httpClient = new DefaultHttpClient();
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));
            // Only the first line of the body is read, so the reply must be a one-line JSON
            // object. A missing line makes the parse fail, and the catch below turns that into a
            // false result.
            String responseJsonStr = in.readLine();
            in.close();
            in = null;

            JSONObject response = new JSONObject(responseJsonStr);
            // getString throws if result is absent, which also lands in the catch. Any value other
            // than "ok" falls through to return false.
            if ("ok".equals(response.getString("result")))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            Log.e("ScoreUploadTask", "Error while uploading scores.", e);
        }
        finally
        {
            // The reader is still open here only if an exception struck before the explicit close.
            // The connection manager is shut down on every path, including success, because each
            // run creates its own client.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return false;
    }

    private void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the spinner, then tells the listener. For a cancelled task this runs instead of
     * onPostExecute.
     */
    @Override
    protected void onCancelled()
    {
        hideProgress();
        hook.cancelled();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        hideProgress();
        // doInBackground returns only true or false, so the unboxing here always has a value.
        if (!result)
        {
            hook.failed();
        }
        else
        {
            hook.success();
        }
    }

    public static interface ScoreUploadStatusListener
    {
        public void success();

        public void failed();

        public void cancelled();
    }
}
