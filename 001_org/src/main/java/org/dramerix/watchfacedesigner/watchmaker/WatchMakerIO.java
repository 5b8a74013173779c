/*
 * Holds the fixed list of WatchMaker dim-mode exporters and runs the one chosen by index, setting
 * its brightness before it exports.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.io.File;

import org.dramerix.watchfacedesigner.WatchPanel;

public class WatchMakerIO {

    // list of available watchmaker exporters
    private WatchMakerExporter[] exporters = {
            new HoursMinutesOutlineWatchMakerExporter(),
            new HoursMinutesWatchMakerExporter(),
            new AsIsNoSecondsWatchMakerExporter(),
            new AsIsWatchMakerExporter(),
            new GrayscaleNoSecondsWatchMakerExporter(),
            new DarkerExceptTimeNoSecondsWatchMakerExporter(),
            new GrayscaleWatchMakerExporter(),
            new DarkerExceptTimeWatchMakerExporter(),
            new DarkerWatchMakerExporter()
    };

    public WatchMakerExporter[] getAvailableExporters() {
        // Returns the backing array itself, so callers get these same exporter instances.
        return exporters;
    }

    public void exportWatchMaker(WatchPanel watchPanel1, File selectedDir, int mode, float brightness) {
        WatchMakerExporter exporter = null;
        // Out-of-range modes fall back to the first exporter, for example -1, which the combo
        // box's getSelectedIndex gives when nothing is selected.
        if (mode >= 0 && mode < exporters.length) {
            exporter = exporters[mode];
        } else {
            exporter = exporters[0];
        }
        // Brightness is applied before the export so this run uses it.
        exporter.setBrightness(brightness);
        exporter.exportWatchMaker(watchPanel1, selectedDir);
    }
}
