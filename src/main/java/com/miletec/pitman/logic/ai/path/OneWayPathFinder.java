/*
 * Declares an empty final class with no fields or methods.
 */
package com.miletec.pitman.logic.ai.path;

public final class OneWayPathFinder {
}
