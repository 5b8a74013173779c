/*
 * Holds an ordered list of ImageInfo entries and serves each entry's image, original filename or
 * record by position, reporting its count as an ImageSource.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** List of images */
public class ImageList implements ImageSource {
    
    private List<ImageInfo> images = new ArrayList<>();
    
    public void add(ImageInfo info) {
        images.add(info);
    }
    
    public void add(ImageInfo info, int index) {
        // Inserts before the entry at index, shifting later ones up; index equal to size appends.
        images.add(index, info);
    }
    
    /** Get the image at index */
    public BufferedImage getImage(int index) {
        return images.get(index).getImage();
    }
    
    public String getFilename(int index) {
        return images.get(index).getOriginalFilename();
    }
    
    public ImageInfo getInfo(int index) {
        return images.get(index);
    }
    
    @Override
    public int getNumberOfImages() {
        return size();
    }

    public int size() {
        return images.size();
    }

    public ImageList duplicate() {
        // The copy holds each entry's duplicate() in the same order, so adding or removing entries
        // later affects only one list.
        ImageList list = new ImageList();
        for (ImageInfo info : images)
            list.add(info.duplicate());
        return list;
    }

    public void remove(int index) {
        // Removes by position, shifting later entries down.
        images.remove(index);
    }
    
}
