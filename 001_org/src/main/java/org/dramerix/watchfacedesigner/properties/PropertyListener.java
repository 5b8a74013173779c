package org.dramerix.watchfacedesigner.properties;

/**
 * Callback through which a property passes its new value to interested parties.
 */
public interface PropertyListener<TSel> {
    void valueChanged(TSel value);
}
