package com.miletec.pitman.view.ui;

import java.util.Arrays;

/**
 * Represents the progress bar value controller.
 * 
 */
public final class ProgressController
{
   /**
    * Not referenced by this class; kept as a public constant for callers.
    */
   public static final int UNMANAGED_SECTION_MARKER = -1;
   public static final int MAX_PERCENTS = 100;

   private int              totalPointsCount   = 0;
   private int              currentPointsCount = 0;
   private int              currentSection     = 0;

   private final int[]      sectionsProgress;
   private final int[]      sectionsPoints;

   /**
    * Creates an instance of the ProgressController.
    * 
    * @param sections
    *           section's point amounts
    */
   public ProgressController(final int... sections)
   {
      // At least one section is required so the section index and arrays are always valid.
      if (sections == null || sections.length == 0)
         throw new IllegalArgumentException("'sections' must be non-null reference "
            + "and must have at least one element");
      this.sectionsProgress = new int[sections.length];
      this.sectionsPoints = new int[sections.length];
      // Copies the caller's array so later changes to it do not alter the section sizes.
      System.arraycopy(sections, 0, sectionsPoints, 0, sections.length);
      Arrays.fill(sectionsProgress, 0);
      for (final int sectionPoints : sectionsPoints)
         totalPointsCount += sectionPoints;
   }

   /**
    * Marks current section as done, so all its points would be counted up into
    * the progress bar.
    */
   public void sectionDone()
   {
      // Once every section is done, further calls are ignored.
      if (currentSection < sectionsProgress.length)
      {
         // Adds only the points not yet earned, e.g. a 10-point section at 4 makes the total grow
         // by 6.
         currentPointsCount += sectionsPoints[currentSection] - sectionsProgress[currentSection];
         currentSection++;
      }
   }

   /**
    * Adds progress to the current section, capped at the section's points.
    * 
    * @param sectionPoints
    *           points to add to the current section
    */
   public void addSectionProgress(final int sectionPoints)
   {
      if (currentSection < sectionsProgress.length)
      {
         // Caps at the section size: 10 points, progress 8, adding 5 stores 10 and grows the total
         // by 2.
         final int newSectionProgressValue = Math.min(sectionsPoints[currentSection],
            sectionsProgress[currentSection] + sectionPoints);
         currentPointsCount += newSectionProgressValue - sectionsProgress[currentSection];
         sectionsProgress[currentSection] = newSectionProgressValue;
      }
   }

   public int getGlobalProgress()
   {
      // Integer percent rounded down, e.g. 7 of 30 points gives 23; throws ArithmeticException
      // when all sections sum to zero.
      return currentPointsCount * MAX_PERCENTS / totalPointsCount;
   }
}
