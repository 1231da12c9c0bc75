package com.miletec.framework.campaign.condition;

import android.content.res.Resources;

import com.miletec.framework.campaign.MissionStatistics;

import java.util.ArrayList;

/**
 * The <code>ConditionAnd</code> is composite of the other conditions
 * and it's evaluated based on boolean logic "and" operation.
 * 
 * <p>{@link Condition} that represents "and" boolean operation. 
 * It requires to add another {@link Condition}s that should be checked.
 * The condition is met when all of the added conditions are met.
 */
public final class ConditionAnd implements Condition
{
    /**
     * Initial size of the reused text builder. It grows past this when more text is appended.
     */
    private static final int TEXT_CAPACITY = 256;
    
    private final ArrayList<Condition> terms;
    /**
     * One builder is shared by every textualize call, so the returned String must be taken before
     * the next call reuses it.
     */
    private final StringBuilder conditionTextBuilder;
    
    /**
     * Creates mutable instance of {@link ConditionAnd}.
     */
    public ConditionAnd()
    {
        terms = new ArrayList<Condition>();
        conditionTextBuilder = new StringBuilder(TEXT_CAPACITY);
    }
    
    /**
     * Adds given {@link Condition} to the internal collection.
     * <code>null</code> references are ignored.
     * 
     * @param term Another {@link Condition} instance.
     */
    public void addTerm(Condition term)
    {
        if (term != null)
            terms.add(term);
    }
    
    /**
     * Checks if there any elements in this condition.
     * 
     * @return <code>true</code> if no elements were added,
     *  <code>false</code> otherwise.
     */
    public boolean empty()
    {
        return terms.size() == 0;
    }
    
	@Override
	public boolean isTrue(MissionStatistics missionStatistics)
	{
	    // This fails even when there are no terms, so a null argument is always rejected.
	    if (missionStatistics == null)
	    {
	        throw new IllegalArgumentException("'missionStatus' must be non-null reference");
	    }
	    
	    int size = terms.size();
	    
	    // Stops at the first term that is false, so later terms are not evaluated. With no terms
	    // this returns true.
	    for (int i = 0; i < size; ++i)
	    {
	        if (!terms.get(i).isTrue(missionStatistics))
	        {
	            return false;
	        }
	    }
	    
		return true;
	}

    @Override
    public void loadLocalizedStrings(Resources res)
    {
        int size = terms.size();

        for (int i = 0; i < size; ++i)
        {
            // Each term receives the same Resources and loads its own strings.
            terms.get(i).loadLocalizedStrings(res);
        }
    }

    @Override
    public String textualize()
    {
        conditionTextBuilder.setLength(0);
        
        int size = terms.size();
        
        for (int i = 0; i < size; ++i)
        {
            // Each term's text is followed by a comma. For example, "a" and "b" become "a,b,"
            // before the last character is dropped.
            conditionTextBuilder.append(terms.get(i).textualize()).append(',');
        }
        
        // Drop the trailing separator, if any.
        conditionTextBuilder.setLength(Math.max(0, conditionTextBuilder.length() - 1));
        
        return conditionTextBuilder.toString();
    }
}
