package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Information about an image that has been loaded or saved.
 */
public class ImageInfo {
    
    /** Original file name that was loaded, or empty if not */
    private String originalFilename;
    
    /** Image held by this info */
    protected BufferedImage image;

    public ImageInfo(String originalFilename, BufferedImage image) {
        this.originalFilename = originalFilename;
        this.image = image;
    }
    
    public ImageInfo (BufferedImage image) {
        this("", image);
    }

    /** @return the image */
    public BufferedImage getImage() {
        return image;
    }

    /** Sets a new image for this image. This will remove any file info */
    public void setImage(BufferedImage image) {
        this.image = image;
        // The new pixels no longer come from the old file, so the name is cleared to keep
        // getOriginalFilename accurate.
        this.originalFilename = "";
    }
    
    /** @return the filename that was loaded as source for this image. If an image was selected,
     * or some other way, then this will be empty "" */
    public String getOriginalFilename() {
        return originalFilename;
    }
    
    /** Load this image from the given file; read errors leave it unchanged */
    public void loadFrom(String filename) {
        File f = new File(filename);
        try {
            BufferedImage img = ImageIO.read(f);
            // ImageIO.read returns null when no reader handles the file; that case also leaves
            // this info unchanged.
            if (img != null) {
                // Filename and image are set together only after a successful decode, so they
                // always describe the same source.
                this.originalFilename = filename;
                this.image = img;
            }
        } catch (IOException ex) {
        }
    }

    /** Returns a duplicate ImageInfo with a pixel copy of the image */
    public ImageInfo duplicate() {
        ColorModel cm = image.getColorModel();
        // Copies pixels into a new raster so edits to the duplicate do not reach this image.
        WritableRaster raster = image.copyData(image.getRaster().createCompatibleWritableRaster());
        BufferedImage copy = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
        return new ImageInfo(originalFilename, copy);
    }
    
}
