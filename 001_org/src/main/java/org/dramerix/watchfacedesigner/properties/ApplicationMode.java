package org.dramerix.watchfacedesigner.properties;

/**
 * Enumeration of possible modes for the application
 *
 */
public enum ApplicationMode {
    Basic,
    ClockSkin,
    WatchMaker,
    Debug
}
