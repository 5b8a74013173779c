package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;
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
            this.originalFilename = filename;
            this.image = img;
        } catch (IOException ex) {
        }
    }

    /** Returns a duplicate ImageInfo with a pixel copy of the image */
    public ImageInfo duplicate() {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
        copy.setRGB(0, 0, image.getWidth(), image.getHeight(), image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()), 0, image.getWidth());
        return new ImageInfo(originalFilename, copy);
    }
    
}
