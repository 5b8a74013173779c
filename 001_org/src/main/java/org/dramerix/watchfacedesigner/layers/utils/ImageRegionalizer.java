package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Divides an image into regions with uniform pixel colors. Can merge adjacent 
 * regions making the image greatly compressed when these regions are mostly 
 * rectangular.<p>
 * 
 * This class is also able to detect holes in the image (empty regions that are
 * completely surrounded by a single non-empty region) and make a single object
 * by joining all the non-empty regions.
 */
public class ImageRegionalizer {
    private ArrayList<Region> regions;
    private int width;
    private int height;

    /**
     * Merges regions, making the image more compressed. Two regions are merged 
     * if they are containing pixels with the same opacity. This operation 
     * cannot undone.<p>
     * 
     * For instance, merging happens when you have multiple
     * floating rectangles. Merging occurs when you put one rectangle on top of 
     * other rectangles (all of the same color), as this area can now be 
     * represented by a single rectangle.
     */
    public void mergeRegions() {
        updateNeighbors();
        
        System.out.println("Number of regions before merge: " + regions.size());
        
        // Walks backwards so that removing the region at i leaves every index still to be visited
        // unchanged.
        for (int i = regions.size() - 1; i >= 0; i--) {
            Region r = regions.get(i);

            // Each region merges into at most one neighbor: the first one whose empty-space flag
            // matches its own.
            for (Region r2 : r.getNeighbors()) {
                if (r2.isEmptySpace() == r.isEmptySpace()) {
                    for (LineSpan ls : r.getLineSpans()) {
                        r2.addLineSpan(ls);
                    }
                    
                    r2.optimizeLineSpans();

                    // r2 takes over r's neighbors, skipping itself and any it already has, so the
                    // merged region keeps r's links without duplicates.
                    for (Region r3 : r.getNeighbors()) {
                        if ((r3 != r2) && !r2.containsNeighbor(r3)) {
                            r2.addNeighbor(r3);
                        }
                    }

                    r2.removeNeighbor(r);
                    
                    // Every link to r is redirected to r2, so no region still points at r after r
                    // leaves the list.
                    for (Region r3 : regions) {
                        r3.replaceNeighboor(r, r2);
                    }

                    regions.remove(r);

                    //can't keep merging, because arraylist has changed.
                    break;
                }
            }
        }
        
        System.out.println("Number of regions after merge: " + regions.size());
    }
    
    private void updateNeighbors() {
        for (Region r : regions) {
            r.clearNeighbors();
        }
        
        // Links each region to every region after it in the list, whatever their positions in the
        // image.
        for (int i = 0; i < regions.size() - 1; i++) {
            for (int j = i + 1; j < regions.size(); j++) {
                regions.get(i).addNeighbor(regions.get(j));
            }
        }
    }
    
    /**
     * Copy constructor.
     */
    private ImageRegionalizer(ImageRegionalizer copy) {
        this.width = copy.width;
        this.height = copy.height;
        
        regions = new ArrayList<Region>();
        
        for (Region r : copy.regions) {
            regions.add(r.copy());
        }
        
        // Neighbor links are rebuilt among the copies rather than carried over from the source.
        updateNeighbors();
    }
    
    /**
     * Converts this image into regions. Regions corresponds to each area of the
     * image with uniform pixel colors, so a region records the contiguous 
     * amount of pixel that can be seen with the same color. After initialization
     * this image has also various optimizations.
     */
    public ImageRegionalizer(int[] image, int width, int height, 
            Predicate<Integer> isBackground) {
        this.width = width;
        this.height = height;
        
        regions = new ArrayList<Region>();
        
        // The first scan line seeds the regions. Each span on later lines joins the first region
        // in list order whose merge accepts it, otherwise it starts a new region.
        ScanLine first = new ScanLine(0, image, width, isBackground);
        
        for (LineSpan span : first.lineSpans()) {
            regions.add(new Region(span));
        }
        
        for (int y = 1; y < height; y++) {
            ScanLine line = new ScanLine(y, image, width, isBackground);
            
            for (LineSpan span : line.lineSpans()) {
                boolean added = false;
                
                for (Region r : regions) {
                    if (r.merge(span)) {
                        added = true;
                        break;
                    }
                }
                
                if (!added) {
                    Region newRegion = new Region(span);
                    regions.add(newRegion);
                }
            }
        }
        
        mergeRegions();
    }
    
    /**
     * Returns the image regions.
     * @return 
     */
    public List<Region> getRegions() {
        // This is the live list, so changes made through it change this object.
        return regions;
    }
    
    /**
     * Returns the region that contains the given point, or null if no region has
     * been found. This is a very slow method.
     * 
     * @param x
     * @param y
     * @return 
     */
    public Region getRegion(int x, int y) {
        // The first region in list order that holds the point wins. The cost grows with the total
        // number of spans.
        for (Region r : regions) {
            for (LineSpan span : r.getLineSpans()) {
                if (span.contains(x, y)) {
                    return r;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns true if the region is totally surrounded by a single non-empty 
     * region.
     * @param region a region
     * @return true if the region is a hole
     */
    public boolean isHole(Region region) {
        if (!region.isEmptySpace()) {
            return false;
        }
        
        // A region with no spans has no meaningful bounds, so it is never a hole.
        if (region.getLineSpans().isEmpty()) {
            return false;
        }
        
        Rectangle bounds = region.getBounds();
        
        // Touching column 0, row 0, column width - 1 or row height - 1 means the region reaches
        // the image edge and is not enclosed.
        if (bounds.getMinX() <= 0 || bounds.getMinY() <= 0 || 
                bounds.getMaxX() >= width - 1 || bounds.getMaxY() >= height - 1) {
            //region extends throught the border of the image
            return false;
        }
        
        return region.getNeighbors().size() == 1;
    }
    
    /**
     * Offsets all regions.
     * @param dx x offset amount
     * @param dy y offset amount
     */
    public void offsetRegions(int dx, int dy) {
        for (Region r : regions) {
            r.offset(dx, dy);
        }
    }
    
    /**
     * Makes all regions part of a same object, even if they are not contiguous.
     * This is done by moving all line spams from all non-empty regions (except
     * the first one found) into a single region. This effectively removes all 
     * non-empty regions but one.
     */
    public void makeSingleObject() {
        // The first non-empty region in list order is the one that is kept.
        Region inside = null;
        
        for (Region r : regions) {
            if (!r.isEmptySpace()) {
                inside = r;
                break;
            }
        }
        
        if (inside != null) {
            // Reverse order keeps the indices below i valid after remove(i).
            for (int i = regions.size() - 1; i >= 0; i--) {
                Region r = regions.get(i);
                
                if (r.isEmptySpace() || (r == inside)) {
                    continue;
                }
                
                for (LineSpan ls : r.getLineSpans()) {
                    inside.addLineSpan(ls);
                }
                
                regions.remove(i);
            }
        }
        
        // Neighbors are rebuilt and regions merged again, since the kept region now holds spans
        // from several former regions.
        mergeRegions();
    }
    
    public ImageRegionalizer copy() {
        return new ImageRegionalizer(this);
    }
}
