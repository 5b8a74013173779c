/*
 * Draws extra content onto a Graphics2D supplied by the caller.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Graphics2D;

public interface WatchPanelAddOnRenderer {

    public void render(Graphics2D g);

}
