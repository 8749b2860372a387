/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.solranor.sophiaPadrao;

public abstract class AbstractMarker {

}
