/*
 * Declares an empty final class with no fields or methods.
 */
package com.miletec.framework.tnt.view.controller.effect;

public final class InfoEffect {

}
