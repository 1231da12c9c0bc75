package com.miletec.pitman.controller.reactions.checks;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

/**
 * Helper class for checking numeric current property value against defined
 * boundaries. In case of false checkedProperty returns false.
 * <p>
 * Checking is processed with help of integer numeral parsing and comparing -
 * otherwise all checks fails.
 */
public class PropertyCheck
{
    private Property prop;
    private Compare compareLower, compareUpper;
    private String upperBoundary, lowerBoundary;

    /**
     * Default constructor, checks value against boundaries.
     * 
     * @param prop
     *            property value that will be used in comparison (against
     *            current value)
     * @param lb
     *            lower boundary or value if no range. If '=' sign is set,
     *            lesser or equals is used
     * @param ub
     *            upper boundary, nothing can pass upper boundary from below. If
     *            '=' char is set, upper boundary is included.
     */
    public PropertyCheck(Property prop, String lb, String ub)
    {
        this.prop = prop;
        /*
         * 'ifs' below to support check against fixed value without using ranges
         */
        if ('=' == lb.charAt(0))
        {
            // Passing means lowerBoundary <= value. Without '=', it means lowerBoundary < value.
            compareLower = Compare.LESS_OR_EQUALS;
            lowerBoundary = lb.substring(1);
        }
        else
        {
            compareLower = Compare.LESS_THEN;
            lowerBoundary = lb;
        }

        if ('=' == ub.charAt(0))
        {
            // The upper test passes when upperBoundary >= value, or > value without '='. For
            // example, lb "=3" and ub "10" accept 3 through 9.
            compareUpper = Compare.GREATER_OR_EQUALS;
            upperBoundary = ub.substring(1);
        }
        else
        {
            compareUpper = Compare.GREATER_THEN;
            upperBoundary = ub;
        }
    }

    /**
     * Main check logic method - tells whether object passes check or not
     * 
     * @param object
     *            object to check
     * @return check result
     */
    public boolean checkProperty(LabyrinthObject object)
    {
        // Both sides compare with the boundary first and the current value second. A non-numeric
        // value fails every strict test.
        return compareLower
                .compare(lowerBoundary, prop.getString(object))
                && compareUpper
                        .compare(upperBoundary, prop.getString(object));
    }

    private static enum Compare
    {
        EQUALS
        {
            @Override
            public boolean compare(String val1, String val2)
            {
                // This is plain string equality, so "=5" matches a value of "5" even without
                // parsing, but "05" does not match.
                return val1.equals(val2);
            }
        },
        LESS_THEN
        {
            @Override
            public boolean compare(String val1, String val2)
            {
                boolean result = false;

                try
                {
                    // A value outside the int range also throws and yields false.
                    int int1 = Integer.parseInt(val1);
                    int int2 = Integer.parseInt(val2);

                    result = int1 < int2;
                }
                catch (NumberFormatException nfe)
                {
                    // leave false
                }

                return result;
            }
        },
        LESS_OR_EQUALS
        {
            @Override
            public boolean compare(String val1, String val2)
            {
                // The equality test lets identical non-numeric strings pass the inclusive checks.
                return EQUALS.compare(val1, val2)
                        || LESS_THEN.compare(val1, val2);
            }
        },
        GREATER_THEN
        {
            @Override
            public boolean compare(String val1, String val2)
            {
                boolean result = false;

                try
                {
                    int int1 = Integer.parseInt(val1);
                    int int2 = Integer.parseInt(val2);

                    result = int1 > int2;
                }
                catch (NumberFormatException nfe)
                {
                    // leave false
                }

                return result;
            }
        },
        GREATER_OR_EQUALS
        {
            @Override
            public boolean compare(String val1, String val2)
            {
                return EQUALS.compare(val1, val2)
                        || GREATER_THEN.compare(val1, val2);
            }
        };

        public abstract boolean compare(String val1, String val2);
    }
}
