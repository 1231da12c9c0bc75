package com.miletec.framework.util.tech.containers;

/**
 * Gets every element of a container in turn.
 */
public interface Visitor<T> {
	/**
	 * Called once per element, with the element itself.
	 */
	void visit(T target);
}
