/*
 * Callbacks a source of type T uses to report metadata, data or name changes.
 */
package org.dramerix.watchfacedesigner.layers;

public interface ChangeListener<T>
{
    public void metadataChanged(T src);
    public void dataChanged(T src);
    public void nameChanged(T src);
}
