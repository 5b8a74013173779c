/*
 * Contract every dim-mode exporter meets: a display name, a brightness setting, a preview image
 * and writing the export into a directory.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.image.BufferedImage;
import java.io.File;

import org.dramerix.watchfacedesigner.WatchPanel;

/**
 * Exports a watch face for WatchMaker
 */
public interface WatchMakerExporter {

    void exportWatchMaker(WatchPanel panel, File dstDir);

    String getName();

    void setBrightness(float brightness);

    BufferedImage getBrightPreview(WatchPanel panel);
}
