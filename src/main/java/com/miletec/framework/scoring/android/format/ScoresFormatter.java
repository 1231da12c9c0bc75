package com.miletec.framework.scoring.android.format;

/**
 * Turns a score into the text shown to the user.
 */
public interface ScoresFormatter
{
  /**
   * Called with the raw int score. Callers show the returned text as it is.
   */
  String formatScore(int scores);
} // ScoresFormatter
