/*
 * Blends two AWT colors channel by channel, alpha included.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Color;

public class ColorUtils {
    
    public static Color interpolateColor(Color color1, Color color2, float perc) {
        // For example, perc 0.25 with reds 0 and 200 gives 50. Color rejects channels outside
        // 0..255, so perc beyond 0..1 can throw.
        return new Color(Math.round(color2.getRed()*perc + color1.getRed()*(1f-perc)),
                         Math.round(color2.getGreen()*perc + color1.getGreen()*(1f-perc)),
                         Math.round(color2.getBlue()*perc + color1.getBlue()*(1f-perc)),
                         Math.round(color2.getAlpha()*perc + color1.getAlpha()*(1f-perc))
                );
    }
    
}
