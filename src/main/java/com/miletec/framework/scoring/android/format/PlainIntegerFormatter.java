package com.miletec.framework.scoring.android.format;

/**
 * The simples implementation - just a stub form for then unordered scores
 * 
 *
 */
public class PlainIntegerFormatter implements ScoresFormatter
{
  /**
   * Produces the decimal text of the score with no grouping or sign padding, so negative scores
   * keep a leading minus sign.
   */
  @Override
  public String formatScore(int scores)
  {
    // just return int value as is
    return Integer.toString(scores);
  } // formatScore
  
} // PlainIntegerFormatter
