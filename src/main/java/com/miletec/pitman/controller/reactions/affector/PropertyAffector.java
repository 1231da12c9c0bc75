/*
 * Affector that changes one property of the target according to a value string whose first
 * character selects the operation: '+' adds, '-' adds a negative number, '*' multiplies, '/'
 * divides, '&' and '|' combine bits, '~' inverts the bits, and anything else sets the string as
 * given. The property and operation are resolved once on first use; every operation except set
 * reads and writes the property as an integer.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

public class PropertyAffector extends Affector {
	private static final int TYPE_ADD = 0;
	private static final int TYPE_SET = 1;
	private static final int TYPE_MULTIPLY = 3;
	private static final int TYPE_DIVIDE = 4;
	private static final int TYPE_OR = 5;
	private static final int TYPE_AND = 6;
	private static final int TYPE_BITWISE_COMPLEMENT = 7;
	
	private Property property;
	private String value;
	/**
	 * -1 marks the affector as not yet configured; initialize always replaces it.
	 */
	private int type = -1;
	
	@Override
	protected void initialize() {
	    String propValue = args.get("value");
	    String propName = args.get("property");
	    
	    if(propName == null || propValue == null) {
	        throw new IllegalArgumentException("Attempt to use PropertyAffector without property name or property value set.");
	    }
	    
	    property = PropertyResolver.getResolver().resolveProperty(propName);
	    if(property == null) {
	        throw new IllegalArgumentException("Attempt to use Property affector with unknown property: " + propName);
	    }
	    
	    // An empty value string throws StringIndexOutOfBoundsException here.
	    char zeroChar = propValue.charAt(0);
	    
	    if('-' == zeroChar) {
	        // The minus sign is kept so parseInt yields a negative addend, e.g. "-5" adds -5 to
	        // the current value.
	        value = propValue;
	        type = TYPE_ADD;
	    } else if('+' == zeroChar) {
	        value = propValue.substring(1);
	        type = TYPE_ADD;
	    } else if ('*' == zeroChar) {
	        value = propValue.substring(1);
	        type = TYPE_MULTIPLY;
	    } else if('/' == zeroChar) {
	        value = propValue.substring(1);
	        type = TYPE_DIVIDE;
	    } else if('&' == zeroChar) {
	        value = propValue.substring(1);
	        type = TYPE_AND;
	    } else if('|' == zeroChar) {
	        value = propValue.substring(1);
	        type = TYPE_OR;
	    } else if('~' == zeroChar) {
	        // The rest of the value string is ignored, and value stays null.
	        type = TYPE_BITWISE_COMPLEMENT;
	    } else {
	        // E.g. "7" or "abc" is passed unchanged to set as a string.
	        value = propValue;
	        type = TYPE_SET;
	    }
	    
	    
	    initialized = true;
	    args = null;
	}
	
	@Override
	public void applyEffect(LabyrinthObject target) {
		if(!initialized)
			initialize();
		
		int currVal;
		int ourVal;
		
		// Arithmetic is plain int, so overflow wraps, e.g. Integer.MAX_VALUE plus 1 gives
		// Integer.MIN_VALUE.
		switch (type) {
		case TYPE_ADD:
		    IntegerProperty prop = (IntegerProperty)property;
		    currVal = prop.getInteger(target);
		    // The number is parsed on every application, so a non-numeric operand fails only when
		    // the effect runs.
		    ourVal = Integer.parseInt(value);
		    prop.set(target, currVal + ourVal);
		    break;
		case TYPE_SET:
		    property.set(target, value);
		    break;
        case TYPE_MULTIPLY:
            IntegerProperty propMult = (IntegerProperty)property;
            currVal = propMult.getInteger(target);
            ourVal = Integer.parseInt(value);
            propMult.set(target, currVal * ourVal);
            break;
        case TYPE_DIVIDE:
            IntegerProperty propDiv = (IntegerProperty)property;
            currVal = propDiv.getInteger(target);
            ourVal = Integer.parseInt(value);
            // Integer division truncates toward zero, e.g. 7 with "/2" becomes 3; a divisor of 0
            // throws ArithmeticException.
            propDiv.set(target, currVal / ourVal);
            break;
        case TYPE_OR:
            IntegerProperty propOr = (IntegerProperty)property;
            currVal = propOr.getInteger(target);
            propOr.set(target, currVal | Integer.parseInt(value));
            break;
        case TYPE_AND:
            IntegerProperty propAnd = (IntegerProperty)property;
            currVal = propAnd.getInteger(target);
            propAnd.set(target, currVal & Integer.parseInt(value));
            break;
        case TYPE_BITWISE_COMPLEMENT:
            IntegerProperty propBit = (IntegerProperty)property;
            // E.g. 5 becomes -6, since ~x equals -x-1.
            propBit.set(target, ~propBit.getInteger(target));
            break;
		default:
			// this should never happen, configured error
			throw new IllegalStateException("PropertyAffector:: bad type");
		}
	}
}
