/*
 * Builds the JSON request bodies that ScoreUploadTask and ScoresDownloadTask send to the scoring
 * server. Each method fills a fresh JSONObject with fixed keys and rethrows any failure as a
 * RuntimeException, so callers handle no checked exceptions.
 */
package com.miletec.framework.scoring.android;

import org.json.JSONObject;

public class RequestFactory
{
    public static JSONObject generateTopScoresRequest(String application, String path, int topSize, String sortOrder)
    {
        JSONObject request = new JSONObject();
        try
        {
            request.put("application", application);
            request.put("path", path);
            request.put("top_size", topSize);
            request.put("sort_order", sortOrder);
            return request;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error generating top scores request.", e);
        }
    }

    /**
     * Builds on the four-key top request and adds the player's nickname and score. ScoringTool
     * uses this form after a successful upload and the plain form when showing the top alone. The
     * shared keys stay identical because both go through the first overload.
     */
    public static JSONObject generateTopScoresRequest(String application, String path, int topSize, String sortOrder, String nickname, int score)
    {
        JSONObject request = generateTopScoresRequest(application, path, topSize, sortOrder);
        try
        {
            request.put("nickname", nickname);
            request.put("score", score);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error while adding nickname and score to top scores request", e);
        }
        return request;
    }


    /**
     * Carries one submission: nickname, score and free-text comment. It has no top_size or
     * sort_order keys.
     */
    public static JSONObject generateScoresPostRequest(String application, String path, String nickname, int score, String comment)
    {
        JSONObject request = new JSONObject();
        try
        {
            request.put("application", application);
            request.put("path", path);
            request.put("nickname", nickname);
            request.put("score", score);
            request.put("comment", comment);
            return request;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error while generating post scores request.", e);
        }
    }
}
