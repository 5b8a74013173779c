package org.dramerix.watchfacedesigner.layers.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dramerix.watchfacedesigner.layers.ChangeListener;

/**
 * Helper class for managing ChangeListener for some user interface layer.
 * This simply keeps track of the several listeners added to it and broadcast
 * changes to them.
 * @param <T> the layer that we are listening to, for reporting in the broadcast.
 */
public class ChangeListenerManager<T> {
    
    /** List of listeners for broadcast */
    protected transient List<ChangeListener<T>> listeners;
    
    /** Layer that we are listening to */
    private T layer;

    public ChangeListenerManager(T layer) {
        this.layer = layer;
    }
    
    public void addChangeListener(ChangeListener<T> listener) {
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<ChangeListener<T>>();
        listeners.add(listener);
    }
    
    public void removeChangeListener(ChangeListener<T> listener) {
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<ChangeListener<T>>();
        listeners.remove(listener);
    }
    
    public void broadcastDataChanged() {
        if (listeners == null)
            return;
        for (ChangeListener<T> l : listeners)
            l.dataChanged(layer);
    }
    
    public void broadcastMetadataChanged() {
        if (listeners == null)
            return;
        for (ChangeListener<T> l : listeners)
            l.metadataChanged(layer);        
    }
    
    public void broadcastNameChanged() {
        if (listeners == null)
            return;
        for (ChangeListener<T> l : listeners)
            l.nameChanged(layer);        
    }
    
}
