/*
 * Fetches the games catalogue over HTTP on the calling thread and turns it into a map from titles
 * to package names. getGamesList calls downloadGamesInfo, which sends one GET request, reads the
 * first line of the body as UTF-8 and parses it as a JSON object. Any exception there is logged
 * and yields null, which getGamesList passes on as a null map. Otherwise each key is copied with
 * its string value. GamesListDownloadTask runs this in doInBackground.
 */
package com.miletec.framework.gameslist;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>GamesListDownloader</code> class is responsible for communication with the server side.
 * GAE sends back fixed JSON object containing all the available titles.
 */
public final class GamesListDownloader
{
    private static final String CLASS_NAME_FOR_LOGGING = "GamesListDownloader";
    private static final String URL_DOWNLOAD_GAMES_LIST = "http://listing-server.example/";
    /** System property that, when set, replaces {@link #URL_DOWNLOAD_GAMES_LIST} (e.g. a local server). */
    private static final String URL_SETTING = "gameslist.url";
    private static final String RESPONSE_CODE_PAGE = "UTF-8";
    
    private static final String DOWNLOAD_ERR = "Error while downloading games list.";
    private static final String NO_PACKAGE_ERR = "There is no package for game ";
    
    private static JSONObject downloadGamesInfo()
    {
        HttpClient client = null;
        BufferedReader reader = null;
        
        try
        {
            client = new DefaultHttpClient();
            // The system property is read on every call, so changing it affects the next download.
            HttpGet gamesListRequest = new HttpGet(System.getProperty(URL_SETTING, URL_DOWNLOAD_GAMES_LIST));
            HttpResponse response = client.execute(gamesListRequest);
            
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), RESPONSE_CODE_PAGE));
            
            // Only the first line is parsed, so the server must send the whole JSON object on one
            // line. A missing or malformed line throws, lands in the catch below and gives null.
            String serverResponse = reader.readLine();
            reader.close();

            return new JSONObject(serverResponse);
        }
        catch (Exception downloadException)
        {
            Log.e(CLASS_NAME_FOR_LOGGING, DOWNLOAD_ERR, downloadException);
        }
        finally
        {
            // Closes the reader when a throw came before the close above; errors while closing are
            // ignored so they cannot replace the result.
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (Exception closeException)
            {
            }
            
            if (client != null)
            {
                // Shuts down the client's connections after every call, whether it succeeded or
                // failed.
                client.getConnectionManager().shutdown();
            }
        }
        
        return null;
    }
    
    /**
     * Provides list of available games downloaded from the server.
     * 
     * @return Map of game titles to package names, or <code>null</code> if download failed.
     */
    public static HashMap<String, String> getGamesList()
    {
        HashMap<String, String> marketItems = new HashMap<String, String>();
        JSONObject foundGames = downloadGamesInfo();
        
        // A failed download gives null, while an empty JSON object gives an empty map; GamesList
        // treats both as failure.
        if (foundGames == null)
        {
            marketItems = null;
        }
        else
        {
            Iterator<String> titles = foundGames.keys();
            
            while(titles.hasNext()) 
            {
                String item = titles.next().toString();
                
                try
                {
                    // A title whose value getString rejects is logged and left out, so the other
                    // entries are still returned.
                    marketItems.put(item, foundGames.getString(item));
                }
                catch (JSONException noPackageException)
                {
                    Log.e(CLASS_NAME_FOR_LOGGING, String.format("%s%s", NO_PACKAGE_ERR, item), 
                            noPackageException);
                }
            }
        }
        
        return marketItems;
    }
}
