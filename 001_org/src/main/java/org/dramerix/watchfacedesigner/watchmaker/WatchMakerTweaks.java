/*
 * Declares an empty class with no fields, methods or constructors.
 */
package org.dramerix.watchfacedesigner.watchmaker;

public class WatchMakerTweaks {
}
