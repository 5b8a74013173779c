/*
 * Groups horizontal pixel runs (line spans) into one area of a pixel grid, flagged as empty space
 * or not, and keeps a list of adjacent regions. Regions grow by merging spans or whole regions
 * that intersect their spans and share the same flag; sortLineSpans and optimizeLineSpans then
 * order spans by row and start and join touching runs. The spans drive every pixel operation: fill
 * writes colors into a row-major int array, outline stamps a border kernel around edge pixels, and
 * the border methods turn edge pixels into ordered point chains or line segments. Neighbor links
 * are made two-way only by addNeighbor; the other neighbor methods change just this region's list.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

public class Region {

    /**
     * Pairs a border point with a mutable score, used as the sort key while getSortedBorderPoints
     * chains points; the score is recomputed each round.
     */
    private static class DistancePoint {

        public Point2D point;
        public double distance;

        public DistancePoint(Point2D point, double distance) {
            this.point = point;
            this.distance = distance;
        }

    }

    /**
     * Taken from the first span's isOutside; every merge compares candidates against this single
     * flag rather than span by span.
     */
    private boolean emptySpace = true;
    /**
     * Stays in insertion order until sortLineSpans or optimizeLineSpans runs; the span-joining
     * passes and the per-row color cycling in fill depend on that order.
     */
    private ArrayList<LineSpan> lineSpans;
    private ArrayList<Region> neighbors;

    public Region(LineSpan firstSpan) {
        this.lineSpans = new ArrayList<>();
        this.lineSpans.add(firstSpan);
        this.emptySpace = firstSpan.isOutside();
        this.neighbors = new ArrayList<>();
    }

    /**
     * Copies each span with LineSpan.copy and starts with an empty neighbor list rather than
     * sharing this region's links.
     */
    private Region(Region copy) {
        this.emptySpace = copy.emptySpace;
        this.lineSpans = new ArrayList<>();
        this.neighbors = new ArrayList<>();
        for (LineSpan ls : copy.lineSpans) {
            lineSpans.add(ls.copy());
        }
    }

    /**
     * Links both ways only when some span pair reports adjacency; an already-listed region returns
     * early, and the reverse add is guarded, so repeated calls leave no duplicates on either side.
     */
    public void addNeighbor(Region r) {
        if (neighbors.contains(r)) {
            return;
        }
        if (isAdjacent(r)) {
            neighbors.add(r);
            if (!r.neighbors.contains(this)) {
                r.neighbors.add(this);
            }
        }
    }

    /**
     * Read-only view over the live list, so later neighbor changes show through it.
     */
    public List<Region> getNeighbors() {
        return Collections.unmodifiableList(neighbors);
    }

    /**
     * Regions of different kind never merge even when touching; otherwise one intersecting span
     * pair suffices, found by an all-pairs scan.
     */
    public boolean canMerge(Region other) {
        if (other.emptySpace != this.emptySpace) {
            return false;
        }
        for (LineSpan otherSpan : other.lineSpans) {
            for (LineSpan thisSpan : this.lineSpans) {
                if (thisSpan.intersects(otherSpan)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike canMerge this ignores the empty-space flag, so an empty region and a filled one can
     * still be neighbors.
     */
    public boolean isAdjacent(Region other) {
        for (LineSpan otherSpan : other.lineSpans) {
            for (LineSpan thisSpan : this.lineSpans) {
                if (thisSpan.isAdjacent(otherSpan)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canMerge(LineSpan span) {
        if (span.isOutside() != this.emptySpace) {
            return false;
        }
        for (LineSpan thisSpan : this.lineSpans) {
            if (thisSpan.intersects(span)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The span is appended as-is, not joined to existing spans; sortLineSpans or optimizeLineSpans
     * collapses runs later.
     */
    public boolean merge(LineSpan span) {
        if (!canMerge(span)) {
            return false;
        }
        this.lineSpans.add(span);
        return true;
    }

    /**
     * Appends the other region's span objects themselves, so both regions then hold them; the
     * other region's neighbors are not carried over.
     */
    public boolean merge(Region region) {
        if (!canMerge(region)) {
            return false;
        }
        for (LineSpan otherSpan : region.lineSpans) {
            this.lineSpans.add(otherSpan);
        }
        return true;
    }

    /**
     * Orders spans by row, then start, then joins a span into the previous one when it begins one
     * column after the previous end on the same row, e.g. 3..5 and 6..9 on one row become 3..9.
     * Expects at least one span, because the pass starts from get(0).
     */
    public void sortLineSpans() {
        lineSpans.sort((o1, o2) -> {
            int result = Integer.compare(o1.getY(), o2.getY());
            if (result == 0) {
                return Integer.compare(o1.getStart(), o2.getStart());
            }
            return result;
        });
        // Now merge adjacent spans...
        LineSpan prev = lineSpans.get(0);
        for (int i = 1; i < lineSpans.size(); i++) {
            LineSpan cur = lineSpans.get(i);
            if (cur.getY() == prev.getY()) {
                if (prev.getEnd() + 1 == cur.getStart()) {
                    // Merge...
                    prev.setStart(Math.min(prev.getStart(), cur.getStart()));
                    prev.setEnd(Math.max(prev.getEnd(), cur.getEnd()));
                    // Removing at i and stepping i back keeps prev fixed, so a third touching span
                    // on the row also joins the grown span.
                    lineSpans.remove(i);
                    i--;
                } else {
                    prev = cur;
                }
            } else {
                prev = cur;
            }
        }
    }

    /**
     * Width and height are max minus min, so spans 2..6 on rows 4 and 7 give (2, 4, 4, 3) and a
     * single pixel gives 0×0; callers test against getMaxX and getMaxY inclusively.
     */
    public Rectangle getBounds() {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (LineSpan span : lineSpans) {
            minX = Math.min(minX, span.getStart());
            maxX = Math.max(maxX, span.getEnd());
            minY = Math.min(minY, span.getY());
            maxY = Math.max(maxY, span.getY());
        }

        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Rows outside 0..height-1 are skipped and columns clipped to 0..width-1; y*width turns the
     * columns into array indices and end+1 is used because Arrays.fill's upper bound is exclusive.
     * Example: width 10, span 8..12 on row 2 fills indices 28..29.
     */
    public void fill(int[] pixels, int width, int height, int color) {
        for (LineSpan span : lineSpans) {
            if (span.getY() < 0 || span.getY() >= height) {
                continue;
            }
            int start = Math.max(0, span.getStart()) + span.getY() * width;
            int end = Math.min(width - 1, span.getEnd()) + span.getY() * width;
            Arrays.fill(pixels, start, end + 1, color);
        }
    }

    /**
     * Keeps each pixel's own alpha byte and replaces only its RGB bits, so a fully transparent
     * pixel stays transparent.
     */
    public void fill(int[] pixels, int width, int height, int color, boolean useOriginalAlpha) {
        if (!useOriginalAlpha) {
            fill(pixels, width, height, color);
            return;
        }
        for (LineSpan span : lineSpans) {
            if (span.getY() < 0 || span.getY() >= height) {
                continue;
            }
            int start = Math.max(0, span.getStart()) + span.getY() * width;
            int end = Math.min(width - 1, span.getEnd()) + span.getY() * width;
            for (int j = start; j <= end; j++) {
                pixels[j] = (pixels[j] & 0xFF000000) | (color & 0x00FFFFFF);
            }
        }
    }

    /**
     * Cycles colors span by span and restarts at colors[0] on each new row, so three spans on one
     * row with two colors get colors 0, 1, 0. The row reset runs before the height check, so
     * skipped rows still reset the index.
     */
    public void fill(int[] pixels, int width, int height, int[] colors) {
        int idx = 0;
        int prevY = 0;
        for (LineSpan span : lineSpans) {
            if (span.getY() != prevY) {
                idx = 0;
                prevY = span.getY();
            }
            if (span.getY() < 0 || span.getY() >= height) {
                continue;
            }
            int start = Math.max(0, span.getStart()) + span.getY() * width;
            int end = Math.min(width - 1, span.getEnd()) + span.getY() * width;
            Arrays.fill(pixels, start, end + 1, colors[idx]);
            idx = (idx + 1) % colors.length;
        }
    }

    /**
     * Delegates to each span's offset; the neighbor list is left as it was.
     */
    public void offset(int dx, int dy) {
        for (LineSpan span : lineSpans) {
            span.offset(dx, dy);
        }
    }

    public boolean isEmptySpace() {
        return emptySpace;
    }

    /**
     * Centers the bwidth×bheight kernel on (px, py) and writes only to pixels inside this region,
     * its bounds and the image. A kernel entry, alpha included, replaces a pixel when its RGB
     * compares lower as an integer than the pixel's RGB, or when the pixel's alpha is zero, so
     * overlapping stamps keep the lowest RGB value.
     */
    private void outlineNeighborhood(int[] border, int bwidth, int bheight, int[] pixels, int width, int height, int px, int py, Rectangle bounds) {
        int centerX = bwidth / 2;
        int centerY = bheight / 2;
        for (int by = 0; by < bheight; by++) {
            int y = py + (by - centerY);
            if (y < bounds.getMinY() || y > bounds.getMaxY() || y < 0 || y >= height) {
                continue;
            }
            for (int bx = 0; bx < bwidth; bx++) {
                int x = px + (bx - centerX);
                if (x < bounds.getMinX() || x > bounds.getMaxX() || x < 0 || x >= width) {
                    continue;
                }
                if (contains(x, y)) {
                    int loc = y * width + x;
                    int color = by * bwidth + bx;
                    int original = pixels[loc] & 0x00FFFFFF;
                    int alpha = pixels[loc] & 0xFF000000;
                    int pretending = border[color] & 0x00FFFFFF;
                    if (pretending < original || alpha == 0) {
                        pixels[loc] = border[color];
                    }
                }
            }
        }
    }

    /**
     * Stamps the kernel at both ends of each span on a visible row and at each span pixel whose
     * pixel above or below lies outside the region.
     */
    public void outline(int[] border, int bwidth, int bheight, int[] pixels, int width, int height) {
        int centerX = bwidth / 2;
        int centerY = bheight / 2;
        int borderXSize = bwidth - centerX;
        int borderYSize = bheight - centerY;

        Rectangle bounds = getBounds();

        for (LineSpan span : lineSpans) {
            if (span.getY() >= 0 && span.getY() < height) {
                outlineNeighborhood(border, bwidth, bheight, pixels, width, height, span.getStart(), span.getY(), bounds);
                outlineNeighborhood(border, bwidth, bheight, pixels, width, height, span.getEnd(), span.getY(), bounds);
            }

            for (int lx = span.getStart(); lx <= span.getEnd(); lx++) {
                // && binds tighter than ||, so this reads (not top row and pixel above missing) or
                // (not bottom row and pixel below missing); the image's top and bottom edges alone
                // do not mark a pixel.
                if (span.getY() > 0 && !contains(lx, span.getY() - 1) || span.getY() < height - 1 && !contains(lx, span.getY() + 1)) {
                    outlineNeighborhood(border, bwidth, bheight, pixels, width, height, lx, span.getY(), bounds);
                }
            }
        }
    }

    /**
     * Reports span ends and pixels lacking a region pixel above or below, with no image bounds
     * check; a pixel can be reported twice, e.g. a span end that also lacks a pixel above.
     */
    public void applyToOutline(BiConsumer<Integer, Integer> operation) {
        for (LineSpan span : lineSpans) {
            operation.accept(span.getStart(), span.getY());
            operation.accept(span.getEnd(), span.getY());

            for (int lx = span.getStart(); lx <= span.getEnd(); lx++) {
                if (!contains(lx, span.getY() - 1) || !contains(lx, span.getY() + 1)) {
                    operation.accept(lx, span.getY());
                }
            }
        }
    }

    /**
     * The linear contains makes border collection quadratic in the number of edge pixels;
     * deduplication relies on the points' equals.
     */
    private void addIfNew(List<Point2D> points, Point2D point) {
        if (!points.contains(point)) {
            points.add(point);
        }
    }

    /**
     * Collects the same pixels applyToOutline visits, but without duplicates and in span order.
     */
    public ArrayList<Point2D> getBorderPoints() {
        ArrayList<Point2D> points = new ArrayList<>();
        Rectangle bounds = getBounds();
        for (LineSpan span : lineSpans) {
            addIfNew(points, new IntPoint2D(span.getStart(), span.getY()));
            addIfNew(points, new IntPoint2D(span.getEnd(), span.getY()));

            for (int lx = span.getStart(); lx <= span.getEnd(); lx++) {
                if (!contains(lx, span.getY() - 1) || !contains(lx, span.getY() + 1)) {
                    addIfNew(points, new IntPoint2D(lx, span.getY()));
                }
            }
        }
        return points;
    }

    /**
     * Greedy chaining: starts at the top-most, then left-most point and repeatedly takes the
     * remaining point with the lowest score, its squared distance to the last point taken. Every
     * round rescores and resorts the rest. Expects at least one border point.
     */
    public ArrayList<Point2D> getSortedBorderPoints() {
        ArrayList<DistancePoint> pointsToSort = new ArrayList<>();
        for (Point2D p : getBorderPoints()) {
            pointsToSort.add(new DistancePoint(p, 0));
        }

        ArrayList<Point2D> sortedPoints = new ArrayList<>();
        DistancePoint lastOne = pointsToSort.get(0);

        for (DistancePoint p : pointsToSort) {
            if (p.point.getY() < lastOne.point.getY()) {
                lastOne = p;
            } else if (Math.abs(p.point.getY() - lastOne.point.getY()) < 0.01) {
                if (p.point.getX() < lastOne.point.getX()) {
                    lastOne = p;
                }
            }
        }
        
        pointsToSort.remove(lastOne);
        sortedPoints.add(lastOne.point);

        DistancePoint beforeThat = null;
        while (pointsToSort.size() > 0) {
            for (DistancePoint dp : pointsToSort) {
                // A point nearer the point before the last gets a 0.5 penalty: with last (1,0) and
                // previous (0,0), (2,0) scores 1 while (0,1) scores 2 + 0.5 = 2.5, so the chain
                // keeps moving forward.
                double d2 = dp.distance = lastOne.point.distanceSq(dp.point);
                if (beforeThat != null) {
                    double d1 = beforeThat.point.distanceSq(dp.point);
                    if (d1 < d2) {
                        dp.distance += 0.5;
                    }
                }
            }
            pointsToSort.sort((a, b) -> Double.compare(a.distance, b.distance));
            beforeThat = lastOne;
            // ArrayList.sort is stable, so on equal scores the earlier point in the list is taken.
            lastOne = pointsToSort.remove(0);
            sortedPoints.add(lastOne.point);
        }

        return sortedPoints;
    }

    /**
     * Grows a segment from start while every point from start to end stays within 0.75 of it; when
     * one strays, the segment closes at the point before end, which also opens the next. Example:
     * (0,0),(1,0),(2,0),(2,1),(2,2) gives (0,0)-(2,1), since (2,0) lies about 1.41 from
     * (0,0)-(2,2), then (2,1)-(2,2). One border point yields one zero-length line.
     */
    public ArrayList<Line2D> getOutlineLines() {
        ArrayList<Point2D> sorted = getSortedBorderPoints();

        ArrayList<Line2D> lines = new ArrayList<>();

        int start = 0;
        int end = 1;
        while (end < sorted.size()) {
            boolean isValid = true;
            Point2D stPoint = sorted.get(start);
            Point2D endPoint = sorted.get(end);
            double distance;
            for (int i = start; i <= end && isValid; i++) {
                Point2D cur = sorted.get(i);
                distance = Line2D.ptSegDist(stPoint.getX(), stPoint.getY(), endPoint.getX(), endPoint.getY(), cur.getX(), cur.getY());
                if (distance > 0.75) {
                    System.out.println("Distance: " + distance + "  Start: " + start + "  End: " + end);
                    isValid = false;
                }
            }
            if (!isValid) {
                lines.add(new Line2D.Double(stPoint, sorted.get(end - 1)));
                start = end - 1;
            }
            end++;
        }

        lines.add(new Line2D.Double(sorted.get(start), sorted.get(end - 1)));

        return lines;
    }

    /**
     * Traces chains through 8-connected border points from the top-left one, trying right,
     * down-right, down, down-left, left, up-left, up, up-right in that order and taking the first
     * remaining match. A dead end closes the chain as a RegionBorder and a new one starts from the
     * top-left of what is left. A chain that is only its start point when the points run out is
     * not emitted, so a single-pixel region yields an empty list.
     */
    public List<RegionBorder> calculateBorders() {
        ArrayList<RegionBorder> borders = new ArrayList<>();
        ArrayList<Point2D> points = getBorderPoints();
        ArrayList<Point2D> ordered = new ArrayList<>();

        Point2D topLeft = getTopLeftPoint(points);
        ordered.add(topLeft);
        points.remove(topLeft);
        Point2D lastPoint = topLeft;
        // One probe object is reused for every lookup; the matching point taken from the list, not
        // the probe, becomes lastPoint, since the probe is overwritten on the next try.
        Point2D nextPoint = new IntPoint2D();

        int[][] order = new int[][]{{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        
        while (points.size() > 0) {
            boolean found = false;
            for (int[] next : order) {
                nextPoint.setLocation(lastPoint.getX() + next[0], lastPoint.getY() + next[1]);

                int index = points.indexOf(nextPoint);
                if (index >= 0) {
                    lastPoint = points.remove(index);
                    ordered.add(lastPoint);
                    found = true;
                    break;
                }
            }
            // Closes the chain on a dead end and also when the last point was just taken, so the
            // final chain is emitted.
            if (!found || points.size() == 0) {
                RegionBorder border = new RegionBorder(ordered);
                borders.add(border);
                if (points.size() > 0) {
                    ordered.clear();
                    topLeft = getTopLeftPoint(points);
                    ordered.add(topLeft);
                    points.remove(topLeft);
                    lastPoint = topLeft;
                }
            }
        }

        return borders;
    }

    /**
     * Smallest y, ties broken by smallest x; the first such point in list order wins. Expects a
     * non-empty list.
     */
    private Point2D getTopLeftPoint(ArrayList<Point2D> points) {
        Point2D topLeft = points.get(0);
        for (Point2D p : points) {
            if (p.getY() < topLeft.getY() || (p.getY() == topLeft.getY() && p.getX() < topLeft.getX())) {
                topLeft = p;
            }
        }
        return topLeft;
    }

    /**
     * Linear scan over all spans, so outline and border routines calling it per pixel cost about
     * pixels times spans.
     */
    public boolean contains(int x, int y) {
        for (LineSpan lineSpan : lineSpans) {
            if (lineSpan.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public void setEmptySpace(boolean empty) {
        emptySpace = empty;
        for (LineSpan ls : this.lineSpans) {
            ls.setInside(!empty);
        }
    }

    public void clearNeighbors() {
        neighbors.clear();
    }

    /**
     * Only this region's list changes, r2 is not checked for adjacency, and nothing happens when r
     * is not already a neighbor.
     */
    public void replaceNeighboor(Region r, Region r2) {
        if (neighbors.contains(r)) {
            neighbors.remove(r);
            if (!neighbors.contains(r2)) {
                neighbors.add(r2);
            }
        }
    }

    /**
     * Returns early on no spans, which sortLineSpans needs. After that sort joins end-to-start
     * runs, this pass also joins consecutive same-row spans that LineSpan.isAdjacent accepts,
     * keeping the union of their extents.
     */
    public void optimizeLineSpans() {
        if (lineSpans.isEmpty()) {
            return;
        }

        sortLineSpans();
        LineSpan prev = lineSpans.get(0);
        for (int i = 1; i < lineSpans.size(); i++) {
            LineSpan cur = lineSpans.get(i);
            if (prev.getY() == cur.getY() && prev.isAdjacent(cur)) {
                prev.setStart(Math.min(prev.getStart(), cur.getStart()));
                prev.setEnd(Math.max(prev.getEnd(), cur.getEnd()));
                lineSpans.remove(i);
                i--;
            } else {
                prev = cur;
            }
        }
    }

    /**
     * Returns the live list, so callers can add or remove spans directly, bypassing canMerge and
     * the empty-space check.
     */
    public List<LineSpan> getLineSpans() {
        return lineSpans;
    }

    /**
     * Adds without the intersection or empty-space checks that merge applies.
     */
    public void addLineSpan(LineSpan ls) {
        this.lineSpans.add(ls);
    }

    public boolean containsNeighbor(Region region) {
        return this.neighbors.contains(region);
    }

    public void removeNeighbor(Region r) {
        neighbors.remove(r);
    }

    public Region copy() {
        return new Region(this);
    }
}
