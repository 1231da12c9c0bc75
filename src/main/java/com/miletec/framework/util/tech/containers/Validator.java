package com.miletec.framework.util.tech.containers;

/**
 * Tells whether an element is to be removed from a container; see {@link ArrayListCleaner}.
 */
public interface Validator<T> {
	/**
	 * @return <code>true</code> if the object must be removed.
	 */
	boolean invalid(T object);
}
