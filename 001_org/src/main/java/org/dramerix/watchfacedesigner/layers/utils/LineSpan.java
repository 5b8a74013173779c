package org.dramerix.watchfacedesigner.layers.utils;

/**
 * Non-overlapping space in a single line.
 */
public class LineSpan {
    private boolean inside;
    private int start;
    private int end;
    private int y;
    
    private LineSpan(LineSpan copy) {
        this.inside = copy.inside;
        this.start = copy.start;
        this.end = copy.end;
        this.y = copy.y;
    }
    
    /**
     * Creates a new span.
     * @param inside true if this an inside span
     * @param start horizontal start position
     * @param end horizontal end position
     * @param y line where the span is located
     */
    public LineSpan(boolean inside, int start, int end, int y) {
        this.inside = inside;
        this.start = start;
        this.end = end;
        this.y = y;
    }
    
    /**
     * Returns true if this is an inside span.
     * @return 
     */
    public boolean isInside() {
        return inside;
    }
    
    /**
     * Returns true if this is not an inside span.
     * @return 
     */
    public boolean isOutside() {
        return !inside;
    }
    
    public int getY() {
        return y;
    }
    
    /**
     * Returns true if this span intersects with another.
     * @param other
     * @return 
     */
    public boolean intersects(LineSpan other) {
        if (other.inside != inside) {
            return false;
        }

        if (Math.abs(other.y - y) > 1){
            return false;
        }

        if (other.y == y) {
            return (other.end >= start - 1) && 
                    (other.start <= end + 1);
        }
        
        return (other.end >= start) && (other.start <= end);
    }
    
    /**
     * Returns true if this line span is adjacent to another, ie, one is ahead 
     * of the other.
     * @param other
     * @return 
     */
    public boolean isAdjacent(LineSpan other) {
        if (other.y == y) {
            return (other.end == start - 1) || (other.start == end + 1);
        } 
        
        if ((other.y == y - 1) || (other.y == y + 1)) {
            return (other.end >= start) && (other.start <= end);
        }
        
        return false;
    }
    
    /**
     * Returns true if this span contains the point.
     * @param x
     * @param y
     * @return 
     */
    public boolean contains(int x, int y) {
        return (y == this.y) && ((x >= start) && (x <= end));
    }
    
    /**
     * Offsets the span.
     * @param dx
     * @param dy 
     */
    public void offset(int dx, int dy) {
        y += dy;
        start += dx;
        end += dx;
    }
    
    public int getStart() {
        return start;
    }
    
    public int getEnd() {
        return end;
    }
    
    public void setStart(int start) {
        this.start = start;
    }
    
    public void setEnd(int end) {
        this.end = end;
    }
    
    public void setInside(boolean b) {
        inside = b;
    }
    
    public LineSpan copy() {
        return new LineSpan(this);
    }
}
