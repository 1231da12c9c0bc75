/*
 * Fetches a scores top from the URL held in a string resource and shows a cancellable spinner
 * while it runs. The request JSON goes out as one UTF-8 form field named request, and the first
 * reply line is parsed as JSON. The whole reply object is handed back only when its result field
 * is "ok". Otherwise the task yields null, which onPostExecute reports as failed; cancelling the
 * dialog reports cancelled instead.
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

public class ScoresDownloadTask extends AsyncTask<JSONObject, Void, JSONObject>
{

    private final Context context;
    private final ScoresDownloadStatusListener hook;

    //resources
    private StringResource scoresDownloadUrl = new StringResource("tnt_framework_scoring_configuration_scores_top_download_url");
    private StringResource downloadingScoresMessage = new StringResource("tnt_framework_scoring_dialog_scores_top_downloading");

    //dialog
    private ProgressDialog progressDialog = null;

    /**
     * Null arguments are rejected before the URL and message resources are initialized, so a task
     * is never built without a listener to report to.
     */
    public ScoresDownloadTask(Context context, ScoresDownloadStatusListener hook)
    {
        if (context == null || hook == null)
        {
            throw new IllegalArgumentException("Illegal argument(s) for ScoresDownloadTask");
        }
        this.context = context;
        this.hook = hook;
        LocalResourcesLoader.initializeResources(context, true, scoresDownloadUrl, downloadingScoresMessage);
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(downloadingScoresMessage.getContent());
        // A cancelled dialog calls cancel(true). AsyncTask then routes completion to onCancelled
        // and skips onPostExecute.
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
    protected JSONObject doInBackground(JSONObject... jsonObjects)
    {
        // Exactly one request object is required. Zero or several throw here, outside the try,
        // rather than producing a null result.
        if (1 != jsonObjects.length)
        {
            throw new RuntimeException("No request parameters or top download specified.");
        }

        String request = jsonObjects[0].toString();

        BufferedReader in = null;
        HttpClient httpClient = null;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("request", request));

            final HttpPost httpPost = new HttpPost(scoresDownloadUrl.getContent());
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httpClient = new DefaultHttpClient();
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));
            // The reply is expected on a single line. An empty body leaves the line null, the
            // JSONObject constructor throws, and the catch makes the result null.
            String responseJsonStr = in.readLine();
            in.close();
            in = null;

            JSONObject response = new JSONObject(responseJsonStr);
            // The full response is returned, not just its top, so the listener can read the "top"
            // array and the requested_record and requested_place fields from it. A reply without
            // result throws in getString and is treated as a failure.
            if ("ok".equals(response.getString("result")))
            {
                return response;
            }
        }
        catch (Exception e)
        {
            Log.e("ScoresDownloadTask", "Error while downloading scores.", e);
        }
        finally
        {
            // The reader is only still set if reading failed before the explicit close. The
            // client's connection manager is shut down on every exit path.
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
        return null;
    }

    private void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCancelled()
    {
        hideProgress();
        hook.cancelled();
    }

    /**
     * null here means any failure: a network error, an unparsable reply or a non-ok result. Each
     * is reported through the same failed callback.
     */
    @Override
    protected void onPostExecute(JSONObject topScores)
    {
        hideProgress();
        if (topScores == null)
        {
            hook.failed();
        }
        else
        {
            hook.success(topScores);
        }
    }

    /**
     * Callbacks arrive on the UI thread from onPostExecute or onCancelled. success receives the
     * raw server response object.
     */
    public static interface ScoresDownloadStatusListener
    {
        public void success(JSONObject topScores);

        public void failed();

        public void cancelled();
    }
}
