/*
 * Splits one row of a row-major pixel array into runs of neighbouring pixels that the predicate
 * classes alike, keeping each run as a LineSpan with its first and last x and the row y; adjacent
 * spans always alternate between background and non-background.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ScanLine {

    private final ArrayList<LineSpan> lineSpans = new ArrayList<>();
    private int y;

    public ScanLine(int y, int[] image, int width, Predicate<Integer> isBackground) {
        this.y = y;
        build(image, width, isBackground);
    }
    
    /**
     * Each call appends to the span list without clearing it. Example: width 5, row B B F F B
     * gives (false,0,1), (true,2,3), (false,4,4). The first argument is the negated background
     * test.
     */
    public void build(int[] image, int width, Predicate<Integer> isBackground) {
        int startIndex = width * y;
        int startRegion = 0;
        boolean outside = isBackground.test(image[startIndex++]);

        for (int x = 1; x < width; x++) {
            if (isBackground.test(image[startIndex]) != outside) {
                lineSpans.add(new LineSpan(!outside, startRegion, x - 1, y));

                startRegion = x;
                outside = !outside;
            }
            startIndex++;
        }

        lineSpans.add(new LineSpan(!outside, startRegion, width - 1, y));
    }
    
    public List<LineSpan> lineSpans() {
        return lineSpans;
    }

}
