/*
 * Registry mapping property names to Property instances, with one shared static instance.
 */
package com.miletec.pitman.labyrinth.properties;

import java.util.HashMap;

public class PropertyResolver {
	/**
	 * Created eagerly; the public constructor still allows separate registries.
	 */
	private static PropertyResolver resolver = new PropertyResolver();
	
	private HashMap<String, Property> properties;
	
	public PropertyResolver() {
		properties = new HashMap<String, Property>();
	}
	
	
	public static PropertyResolver getResolver() {
		return resolver;
	}
	
	public void addProperty(Property prop) {
		// Registering a second property with the same name replaces the first.
		properties.put(prop.getName(), prop);
	}
	
	
	public Property resolveProperty(String name) {
		// Returns null for an unregistered name.
		return properties.get(name);
	}
}
