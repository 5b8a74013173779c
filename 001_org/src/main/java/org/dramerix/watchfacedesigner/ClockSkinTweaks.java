package org.dramerix.watchfacedesigner;

/**
 * The options of a ClockSkin export (see ClockSkinIO).
 */
public class ClockSkinTweaks {

    // size in pixels of the exported images (the ClockSkin standard, assumed on import, is 400)
    private final int resolution;
    // also writes the preview as img_clock_preview.png
    private final boolean generateImageClockPreview;
    // adds an empty.png drawable when a multiplied rotation changes direction
    private final boolean useExtraLayer;
    // exports the weekday rotation as an array of 7 images
    private final boolean useArrayForWeekdayRotation;
    // exports the month rotation as an array of 12 images
    private final boolean useArrayForMonthRotation;
    // renders month, power and weekday rotations around the watch center
    private final boolean useCenterOfRotation;

    /**
     * Creates the tweaks of a standard ClockSkin export: resolution 400 and no tweak on.
     */
    public ClockSkinTweaks() {
        this(400, false, false, false, false, false);
    }

    public ClockSkinTweaks(int resolution, boolean generateImageClockPreview, boolean useExtraLayer,
            boolean useArrayForWeekdayRotation, boolean useArrayForMonthRotation, boolean useCenterOfRotation) {
        this.resolution = resolution;
        this.generateImageClockPreview = generateImageClockPreview;
        this.useExtraLayer = useExtraLayer;
        this.useArrayForWeekdayRotation = useArrayForWeekdayRotation;
        this.useArrayForMonthRotation = useArrayForMonthRotation;
        this.useCenterOfRotation = useCenterOfRotation;
    }

    public int getResolution() {
        return resolution;
    }

    public boolean isGenerateImageClockPreview() {
        return generateImageClockPreview;
    }

    public boolean isUseExtraLayer() {
        return useExtraLayer;
    }

    public boolean isUseArrayForWeekdayRotation() {
        return useArrayForWeekdayRotation;
    }

    public boolean isUseArrayForMonthRotation() {
        return useArrayForMonthRotation;
    }

    public boolean isUseCenterOfRotation() {
        return useCenterOfRotation;
    }

}
