package com.miletec.framework.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.miletec.framework.gameslist.GamesListDownloadTask;
import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.resloader.StringResource;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates functionality of providing list of games.
 * The list is downloaded in background using {@link GamesListDownloadTask}.
 * <p>Downloaded list is presented to client in dialog form. External market application
 * such as Google Play is used to present selected title's details (retrieved using search query).
 * In case communication with the website serving downloads list failed, client has opportunity 
 * to choose from predefined list of games. The external market application is also utilized.
 * <p>In order to enable this class to function properly, it is required that the hosting application 
 * would declare {@link android.Manifest.permission#INTERNET} permissions.
 * 
 * @see GamesListDownloadTask
 */
public final class GamesList
{
    /**
     * Prefix joined with a downloaded package name to build the market search URI.
     */
    private static final String QUERY_TEMPLATE = "market://search?q=pname:"; 
    
    /** This field should contain titles of games available in particular Market. */
    private static String PREDEFINED_GAMES_LIST[] = 
    {
        "Corners",
        "TNT Maniac 2",
        "Pitman",
        "Magic Cauldron",
        "TNT Maniac 1"
    };
    
    /** This field should contain package names of games available in particular Market */
    private static String PREDEFINED_GAMES_QUERIES[] = 
    {
        "market://search?q=pname:com.miletec.corners",
        "market://search?q=pname:com.miletec.tntmaniac2",
        "market://search?q=pname:com.miletec.digger",
        "market://search?q=pname:com.miletec.cauldron",
        "market://search?q=pname:com.miletec.tntmaniac"
    };
    
    private final Context context;
    
    /**
     * Non-null only while the loading dialog is on screen. The download callback checks it to
     * decide whether to show the list at once.
     */
    private ProgressDialog progressShower;
    private AlertDialog predefinedAlertDialog;
    private AlertDialog alertDialog;
    
    /**
     * loading stops a second download from starting. wereErrors makes show() use the predefined
     * list.
     */
    private boolean loading = false;
    private boolean wereErrors = false;
    
    private final StringResource errorMessageNoMarket;
    private final StringResource errorMessageLoadFailed;
    private final StringResource textDialogTitle;
    private final StringResource textLoadingMessage;
    
    /**
     * Creates instance of {@link GamesList}, loads localized strings, prepares
     * the predefined set of games and starts downloading the games list.
     * 
     * @param context The initializing context.
     */
    public GamesList(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("'context' must be non-null reference");
        }
        
        // Each string is loaded immediately, so later getContent calls succeed. An unknown
        // resource name makes the constructor fail.
        errorMessageNoMarket = new StringResource("market_was_not_found");
        LocalResourcesLoader.initializeResources(context, true, errorMessageNoMarket);
        
        errorMessageLoadFailed = new StringResource("failed_to_load_games_list");
        LocalResourcesLoader.initializeResources(context, true, errorMessageLoadFailed);
        
        textDialogTitle = new StringResource("games_list_title");
        LocalResourcesLoader.initializeResources(context, true, textDialogTitle);
        
        textLoadingMessage = new StringResource("loading_games_list");
        LocalResourcesLoader.initializeResources(context, true, textLoadingMessage);
        
        this.context = context;
        // Built before the download starts, so show() always has a fallback list after a failure.
        createPredefinedGamesList(context);
        loadGamesList();
    }
    
    private void createPredefinedGamesList(final Context context)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        
        alertDialogBuilder.setTitle(textDialogTitle.getContent());
        alertDialogBuilder.setItems(PREDEFINED_GAMES_LIST, new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the clicked row's position in PREDEFINED_GAMES_LIST. It is used
                // directly as the index into the queries array.
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(PREDEFINED_GAMES_QUERIES[which]));
                
                try
                {
                    context.startActivity(gotoMarket);
                }
                catch (ActivityNotFoundException errorOpeningMarket)
                {
                    // Reached when no installed app handles market URIs. A toast is shown instead
                    // of the exception escaping.
                    Toast.makeText(context, errorMessageNoMarket.getContent(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        predefinedAlertDialog = alertDialogBuilder.create();
    }
    
    /**
     * Retrieves the list of available games.
     * It will initialize {@link GamesListDownloadTask} in which the actual download will take place.
     */
    public void loadGamesList()
    {
        // Does nothing while a download is running or once a list is built. After a failure,
        // nothing is built, so calling again retries.
        if (!loading && (alertDialog == null))
        {
            loading = true;
            wereErrors = false;
            
            GamesListDownloadTask.DowloadFinishedCallback loadGamesListFinished = new GamesListDownloadTask.DowloadFinishedCallback()
            {
                @Override
                public void dowloadFinished(HashMap<String, String> gamesList)
                {
                    // A null map means the download failed. An empty map is handled the same way:
                    // show() uses the fallback, at once if the user is watching the loading dialog.
                    if ((gamesList == null) || (gamesList.isEmpty()))
                    {
                        loading = false;
                        wereErrors = true;
                        if (progressShower != null)
                        {
                            progressShower.dismiss();
                            progressShower = null;
                            show();
                        }
                        return;
                    }
                    
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    
                    alertDialogBuilder.setTitle(textDialogTitle.getContent());
                    
                    String menuItems[] = new String[gamesList.size()];
                    final Intent queryMarket[] = new Intent[gamesList.size()];
                    // Starts at -1 because it is incremented before use, giving 0..size-1. This
                    // keeps titles and intents aligned, in HashMap iteration order.
                    int index = -1;
                    
                    for (Map.Entry<String, String> item : gamesList.entrySet())
                    {
                        // For example, package "a.b" produces QUERY_TEMPLATE followed by "a.b".
                        String query = String.format("%s%s", QUERY_TEMPLATE, item.getValue());
                        
                        menuItems[++index] = item.getKey();
                        queryMarket[index] = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(query));
                    }
                    
                    alertDialogBuilder.setItems(menuItems, new DialogInterface.OnClickListener ()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                context.startActivity(queryMarket[which]);
                            }
                            catch (ActivityNotFoundException errorOpeningMarket)
                            {
                                Toast.makeText(context, errorMessageNoMarket.getContent(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    
                    alertDialog = alertDialogBuilder.create();
                    
                    // The list opens automatically only if the user is still watching the loading
                    // dialog. Otherwise it waits for the next show().
                    if (progressShower != null)
                    {
                        progressShower.dismiss();
                        progressShower = null;
                        alertDialog.show();
                    }
                    
                    loading = false;
                }
            };
            
            new GamesListDownloadTask(loadGamesListFinished).execute();
        }
    }
    
    /**
     * Displays the downloaded list of games. While the list is still loading a progress
     * dialog is shown; if loading failed, an error message and the predefined list are shown.
     */
    public void show()
    {
        if (wereErrors)
        {
            // This only reports the failure. A new download starts only through loadGamesList.
            Toast.makeText(context, errorMessageLoadFailed.getContent(), Toast.LENGTH_SHORT).show();
            predefinedAlertDialog.show();
        }
        else if (alertDialog == null)
        {
            // The dialog is cancelable. Cancelling clears progressShower, so a later completion
            // does not open the list unasked.
            progressShower = ProgressDialog.show(context, null/*title*/, textLoadingMessage.getContent(), 
                    true/*indeterminate*/, true/*cancelable*/, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    progressShower = null;
                }
            });
        }
        else
        {
            alertDialog.show();
        }
    }
}
