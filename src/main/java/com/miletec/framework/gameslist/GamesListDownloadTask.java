package com.miletec.framework.gameslist;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Downloads off the UI thread and hands the map to the callback on the UI thread.
 */
public final class GamesListDownloadTask extends AsyncTask<Void, Void, HashMap<String, String>>
{
    DowloadFinishedCallback downloadFinishedCallback = null;
    
    /**
     * This interface should be implemented by client code which is going to initiate
     * retrieving the list of available games using {@link GamesListDownloadTask} class.
     */
    public interface DowloadFinishedCallback
    {
        public void dowloadFinished(HashMap<String, String> result);
    }

    public GamesListDownloadTask(DowloadFinishedCallback downloadFinishedCallback)
    {
        this.downloadFinishedCallback = downloadFinishedCallback;
    }
    
    @Override
    protected HashMap<String, String> doInBackground(Void... empty)
    {
        // Returns null on failure. The value is passed on unchanged.
        return GamesListDownloader.getGamesList();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result)
    {
        // With a null callback the result is discarded.
        if (downloadFinishedCallback != null)
        {
            downloadFinishedCallback.dowloadFinished(result);
        }
    }
}
