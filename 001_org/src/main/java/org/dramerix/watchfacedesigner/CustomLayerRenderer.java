/*
 * Callback interface that draws the given layers, using the watch data, onto a Graphics2D.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Graphics2D;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.Layer;

public interface CustomLayerRenderer {

    public void render(Graphics2D g, List<Layer> layers, WatchData data);

}
