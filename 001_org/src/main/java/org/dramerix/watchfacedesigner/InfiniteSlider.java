/*
 * A Swing component that edits a double on a ruler, with the current value always drawn at the
 * centre of the width. Pressing near the knob sets xPosition from the drag offset, and a
 * background InternalThread adds a speed derived from it to currentValue every 20 ms. Dragging
 * elsewhere shifts the value by the pixel distance, and the arrow keys drive the same thread with
 * a growing speed. The event thread and the worker thread share isRunning, usingKeyboard,
 * xPosition, inc and currentValue. Listeners are told, through invokeLater, only when the value
 * rounded to precision changes, and once more when an interaction ends.
 */
package org.dramerix.watchfacedesigner;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/*
 * This works like a ruler, with a set of numbers and ticks around the current
 * value. Dragging the knob away from the centre scrolls the ruler with a speed
 * that grows with the distance; dragging the ruler itself moves the value
 * directly. The arrow keys scroll with a slowly increasing speed up to a
 * maximum. When scrolling stops, the knob slides back to the centre.
 */
public class InfiniteSlider extends JComponent {
    /**
     * valueChanged gets the rounded value whenever it changes, and finishedChanging gets it when a
     * knob drag, ruler drag or arrow key press ends; fireChange and fireFinishChange queue both on
     * the event thread.
     */
    public interface ChangeListener {
        void valueChanged(double value);
        
        default void finishedChanging(double value) {
            
        }
    }
    
    /**
     * Set to true by the worker thread itself inside run, and cleared by stopRunning; startRunning
     * checks it to avoid creating a second thread.
     */
    private boolean isRunning = false;
    private boolean usingKeyboard = false;
    private List<ChangeListener> listeners;
    
    /**
     * Each 20 ms step applies the speed to the value; in keyboard mode it also grows inc by 2.5%
     * and clamps it to [-1, 1]. With tickValue 1 the start inc is 0.01, so full speed takes
     * ln(100)/ln(1.025), about 187 steps or 3.7 s.
     */
    private class InternalThread extends Thread {
        @Override
        public void run() {
            isRunning = true;
            double lastXPosition = 0.0;
            while (isRunning) {
                try {
                    updateCurrentValue();
                    // Kept because stopRunning sets xPosition to 0; the slow-down loop below
                    // starts from this last speed so the knob glides back instead of jumping.
                    lastXPosition = xPosition;
                    if (usingKeyboard) {
                        inc = (inc * 1.025);
                        if (inc > 1)
                            inc = 1;
                        if (inc < -1)
                            inc = -1;
                        xPosition = inc;
                    }
                    sleep(20);
                } catch (InterruptedException ex) {
                    Logger.getLogger(InfiniteSlider.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Slow down the speed
            for (int i = 0; i < 20; i++) {
                // Twenty 5 ms steps scale the knob offset from 19/20 down to exactly 0 at i = 19,
                // about 100 ms in all; only the knob moves here, because updateCurrentValue is no
                // longer called.
                xPosition = lastXPosition * (19 - i) / 20.0;
                repaint();
                try {
                    sleep(5);
                } catch (InterruptedException ex) {
                    Logger.getLogger(InfiniteSlider.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
    }
    
    /**
     * currentValue is the raw value clamped to the range, with any fraction; value is currentValue
     * rounded to precision digits and is what getValue and the listeners see.
     */
    private double currentValue = 0.0;
    private double value = 0.0;
    
    /**
     * Minor ticks are one fifth of a major tick; the constructor and setTickValue keep the two in
     * step.
     */
    private double tickValue = 1.0, minorTickValue = tickValue / 5.0;
    /**
     * Recomputed in every paintComponent from the width; the ruler window spans numberOfTicks
     * major intervals.
     */
    private int numberOfTicks = 11;
    // The number of fractional digits
    private int precision = 1;
    // The knob offset from the centre, relative to half the width
    private double xPosition;
    // The speed increment/decrement
    private double inc = 0.0;
    private double minimumValue = 0.0, maximumValue = 400.0;
    
    // The knob radius
    private int radius = 10;
    
    public InfiniteSlider() {
        // The no-argument form uses a tick of 1.0, while the other short constructors use 10.0;
        // both leave the range unbounded.
        this(0.0, 1, 1.0, -Double.MAX_VALUE, Double.MAX_VALUE);
    }
    
    public InfiniteSlider(double value, int precision) {
        this(value, precision, 10.0, -Double.MAX_VALUE, Double.MAX_VALUE);
    }
    
    public InfiniteSlider(double value, int precision, double minimum, double maximum) {
        this(value, precision, 10.0, minimum, maximum);
    }
    
    public InfiniteSlider(double value, int precision, double tickValue, double minimum, double maximum) {
        this.precision = precision;
        this.minimumValue = minimum;
        this.maximumValue = maximum;
        this.tickValue = tickValue;
        this.minorTickValue = tickValue / 5.0;
        // Clamps the start value and derives the rounded value; a start value that rounds to
        // something other than 0 queues a change event.
        setCurrentValue(value);
        setBackground(Color.lightGray);
        Dimension size = new Dimension(80, 35);
        setMinimumSize(size);
        setPreferredSize(new Dimension(400, 35));
        // Enabling these event types lets the process*Event overrides below receive input without
        // registered listeners.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        setFocusable(true);
        // Iteration in fireChange runs over a snapshot, so a callback may add or remove listeners
        // without disturbing the loop.
        listeners = new CopyOnWriteArrayList<>();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }
    
    private void fireChange() {
        // The Runnable reads the field value when it runs, not when it is queued, so several quick
        // changes can deliver the latest value more than once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l: listeners) {
                    l.valueChanged(value);
                }
            }
       });
    }

    private void fireFinishChange() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l: listeners) {
                    l.finishedChanging(value);
                }
            }
       });
    }

    public double getTickValue() {
        return tickValue;
    }

    public void setTickValue(double tickValue) {
        this.tickValue = tickValue;
        this.minorTickValue = tickValue / 5.0;
        repaint();
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        // Re-rounds currentValue with the new digit count and notifies listeners if the rounded
        // value moved.
        updatePreciseValue();
        repaint();
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
        // Passing currentValue back through the setter clamps it into the new bound.
        setCurrentValue(currentValue);
        repaint();
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
        // Passing currentValue back through the setter clamps it into the new bound.
        setCurrentValue(currentValue);
        repaint();
    }

    private void startRunning() {
        if (!isRunning) {
            internalThread = new InternalThread();
            internalThread.start();
        }
    }
    
    /**
     * Only clears the flag; the thread finishes its current sleep, then runs its slow-down loop.
     * finishedChanging fires once per stop.
     */
    private void stopRunning() {
        if (isRunning) {
            isRunning = false;
            xPosition = 0.0;
            fireFinishChange();
        }
    }
    
    /**
     * Rounds down to a multiple of tickValue: 23.4 with tick 10 gives 20, and getNearestTickAfter
     * gives 30. An exact multiple gives itself in both.
     */
    private double getNearestTickBelow(double currentValue) {
        double x = currentValue / tickValue;
        x = Math.floor(x) * tickValue;
        return x;
    }

    private double getNearestTickAfter(double currentValue) {
        double x = currentValue / tickValue;
        x = Math.ceil(x) * tickValue;
        return x;
    }

    /**
     * A window of numberOfTicks × tickValue, centred on currentValue, fills the width. With width
     * 400, 7 ticks and tick 10, the window is 70 wide, so currentValue maps to 200 px; getValueOf
     * is the inverse.
     */
    private double getLocationOf(double value) {
        double totalSize = numberOfTicks * tickValue;
        double min = currentValue - totalSize / 2;
        double max = currentValue + totalSize / 2;
        return (value - min) * getWidth() / (max - min);
    }
    
    private double getValueOf(double xCoordinate) {
        double totalSize = numberOfTicks * tickValue;
        double min = currentValue - totalSize / 2;
        double max = currentValue + totalSize / 2;
        return (xCoordinate * (max - min) / getWidth()) + min;
    }
    
    private void drawMinorTick(double tickValue, double curX, Graphics2D g2d, double tickHeight, Color color) {
        double minY = 0;
        double maxY = getHeight();
        // Ticks use the height left after subtracting the label ascent and adding back the
        // descent, scaled by tickHeight.
        maxY -= g2d.getFontMetrics().getAscent();
        maxY += g2d.getFontMetrics().getDescent();
        maxY *= tickHeight;
        g2d.setColor(color);
        g2d.draw(new Line2D.Double(curX, minY, curX, maxY));
    }
    
    private void drawTick(double tickValue, double curX, Graphics2D g2d, double tickHeight, Color tickColor, Color shadowColor) {
        double minY = 0;
        double maxY = getHeight() - 2;
        maxY -= g2d.getFontMetrics().getAscent();
        maxY += g2d.getFontMetrics().getDescent();
        maxY *= tickHeight;
        // Locale.US keeps a period as the decimal mark; the label is centred on curX.
        String text = String.format(Locale.US, "%." + precision + "f", tickValue);
        double dy = g2d.getFontMetrics().stringWidth(text) / 2.0;
        g2d.setColor(shadowColor);
        float x = (float) (curX - dy);
        float y = (float) (maxY + 2) + g2d.getFontMetrics().getAscent();

        // Four copies offset by one pixel diagonally draw an outline in shadowColor under the
        // label drawn next.
        g2d.drawString(text, x - 1, y - 1);
        g2d.drawString(text, x + 1, y + 1);
        g2d.drawString(text, x + 1, y - 1);
        g2d.drawString(text, x - 1, y + 1);

        g2d.setColor(tickColor);
        g2d.drawString(text, x, y);
        g2d.draw(new Line2D.Double(curX, minY, curX, maxY));
    }
    
    
    @Override
    protected void paintComponent(Graphics g) {
        // Fewer ticks fit as labels grow: width 400 with precision 1 gives 400 / 58 = 6 ticks; the
        // knob radius is 15% of the height, 5 px at 35.
        numberOfTicks = getWidth() / (50 + precision * 8);
        radius = (int) Math.round(getHeight() * .15);
        Color redishGray = new Color(128, 80, 80);
        Color redishDarkGray = new Color(90, 40, 40);
        
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        double maxY = getHeight();
        maxY -= g2d.getFontMetrics().getAscent();
        maxY += g2d.getFontMetrics().getDescent();
        maxY *= 0.9;

        // Do antialiasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        // Paint the background:
        GradientPaint gp = new GradientPaint(0, 0, Color.darkGray,
                getWidth() / 2f, 0, Color.lightGray, true);
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(Color.darkGray);

        // First, draw the minor ticks before the current position
        double tick = getNearestTickBelow(currentValue);
        double curX = getLocationOf(tick);
        double valueX = getLocationOf(currentValue);
        while (curX >= 0) {
            if (Math.abs(curX - valueX) > 2)
                drawMinorTick(tick, curX, g2d, 0.4, (tick < minimumValue) || (tick > maximumValue) ? redishGray : Color.darkGray);
            tick -= minorTickValue;
            curX = getLocationOf(tick);
        }
        // Second, draw the minor ticks after the current position
        tick = getNearestTickBelow(currentValue);
        curX = getLocationOf(tick);
        while (curX <= getWidth()) {
            if (Math.abs(curX - valueX) > 2)
                drawMinorTick(tick, curX, g2d, 0.4, (tick < minimumValue) || (tick > maximumValue) ? redishGray : Color.darkGray);
            tick += minorTickValue;
            curX = getLocationOf(tick);
        }

        // Then, draw the major ticks before the current position
        tick = getNearestTickBelow(currentValue);
        curX = getLocationOf(tick);
        // The major loops run 50 px past each edge so labels whose tick is just off-screen still
        // show partly.
        while (curX >= -50) {
            if (Math.abs(curX - valueX) > 2)
                drawTick(tick, curX, g2d, 0.7, (tick < minimumValue) || (tick > maximumValue) ? redishDarkGray : Color.darkGray, (tick < minimumValue) || (tick > maximumValue) ? redishGray : Color.lightGray);
            tick -= tickValue;
            curX = getLocationOf(tick);
        }
        // And the major ticks after the current position
        tick = getNearestTickAfter(currentValue);
        curX = getLocationOf(tick);
        while (curX <= getWidth() + 50) {
            if (Math.abs(curX - valueX) > 2)
                drawTick(tick, curX, g2d, 0.7, (tick < minimumValue) || (tick > maximumValue) ? redishDarkGray : Color.darkGray, (tick < minimumValue) || (tick > maximumValue) ? redishGray : Color.lightGray);
            tick += tickValue;
            curX = getLocationOf(tick);
        }

        // Draw tick center
        Stroke defaultStroke = g2d.getStroke();
        Font defaultFont = g2d.getFont();
        g2d.setStroke(new BasicStroke(2f));
        g2d.setFont(defaultFont.deriveFont(Font.BOLD));
        g2d.setColor(Color.blue);
        // The centre marker shows currentValue itself, with a thicker stroke and a bold white
        // label outlined in blue.
        drawTick(currentValue, getLocationOf(currentValue), g2d, 0.8, Color.WHITE, Color.BLUE);
        g2d.setStroke(defaultStroke);
        g2d.setFont(defaultFont);

        // Draw the knob
        int pos = (int) Math.round((getWidth() / 2) * (1 + xPosition));
        g2d.setColor(Color.lightGray);
        g2d.fillOval(pos - radius, (int) (Math.round(maxY / 2.0 - radius)), radius * 2, radius * 2);
        if (hasFocus())
            g2d.setColor(Color.RED);
        else
            g2d.setColor(Color.BLACK);
        g2d.drawOval(pos - radius, (int) (Math.round(maxY / 2.0 - radius)), radius * 2, radius * 2);
    }

    private void setCurrentValue(double value) {
        if (value < minimumValue)
            value = minimumValue;
        if (value > maximumValue)
            value = maximumValue;
        this.currentValue = value;
        updatePreciseValue();
    }
    
    private void updateCurrentValue() {
        // The cube keeps the sign and makes the speed grow sharply with distance: xPosition 0.5
        // with tick 10 gives 0.125 × 50, or 6.25 per 20 ms step, and xPosition 1 gives 50 per
        // step.
        double inc = (xPosition * xPosition * xPosition * tickValue * 5);
        setCurrentValue(currentValue + inc);
        repaint();
    }
    
    private void updatePreciseValue() {
        double newValue = getPreciseValue(currentValue);
        // The threshold is a tenth of the last digit (0.01 at precision 1), while distinct rounded
        // values differ by at least 0.1, so events fire only when the shown value changes.
        if (Math.abs(newValue - value) > 1.0 / Math.pow(10, precision + 1)) {
            value = newValue;
            fireChange();
        }
    }
    
    private double getPreciseValue(double currentValue) {
        // Math.round rounds to the nearest step: 12.34 at precision 1 gives 123.4, which becomes
        // 123 and then 12.3.
        double value = Math.round(currentValue * Math.pow(10, precision));
        return value / Math.pow(10, precision);
    }
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            processMousePressed(e);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            processMouseReleased(e);
        }
    }
    
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        switch (e.getID()) {
            case MouseEvent.MOUSE_DRAGGED:
                processMouseDragged(e);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        repaint();
    }
    
    @Override
    protected void processComponentKeyEvent(KeyEvent e) {
        super.processComponentKeyEvent(e);
        if (e.getID() == KeyEvent.KEY_PRESSED && !usingKeyboard) {
            // Sets the start speed from the tick size: tick 10 gives divider 2 and inc 0.025, and
            // tick 1 gives divider 5 and inc 0.01. Auto-repeat presses are ignored while
            // usingKeyboard is set.
            double divider = tickValue > 1 ? tickValue / 5.0 : tickValue * 5.0;
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                inc = 0.05 / divider;
                usingKeyboard = true;
                xPosition = inc;
                startRunning();
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                inc = -0.05 / divider;
                xPosition = inc;
                usingKeyboard = true;
                startRunning();
            }
        } else if (e.getID() == KeyEvent.KEY_RELEASED && (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT)) {
            usingKeyboard = false;
            stopRunning();
        }
    }
    
    private InternalThread internalThread;
    
    private boolean dragging = false, draggingRuler = false;
    private Point draggingPoint;
    private double draggingValue;

    private void processMousePressed(MouseEvent e) {
        requestFocus();
        if (e.getButton() == MouseEvent.BUTTON1) {
            // The hit area is a circle of twice the knob radius around the knob's x and half the
            // height; a press outside it starts a ruler drag.
            int pos = (int) Math.round((getWidth() / 2) * (1 + xPosition));
            double distance = Point2D.distance(pos, getHeight() / 2, e.getX(), e.getY());
            if (distance <= radius * 2) {
                dragging = true;
                draggingPoint = e.getPoint();
                startRunning();
            } else {
                draggingRuler = true;
                draggingPoint = e.getPoint();
                // The press point and value are kept so each drag event sets the value relative to
                // the press instead of adding up increments.
                draggingValue = currentValue;
            }
        }
    }
    
    private void processMouseReleased(MouseEvent e) {
        // A knob drag ends through stopRunning, which fires finishedChanging; a ruler drag fires
        // it directly.
        if (dragging && e.getButton() == MouseEvent.BUTTON1) {
            dragging = false;
            repaint();
            stopRunning();
        } else if (draggingRuler && e.getButton() == MouseEvent.BUTTON1) {
            draggingRuler = false;
            fireFinishChange();
        }
    }
    
    private void processMouseDragged(MouseEvent e) {
        if (dragging) {
            // The offset is measured from the press point, not from the centre, in units of half
            // the width: a drag of half the width gives full speed.
            double dx = (e.getX() - draggingPoint.getX()) / (getWidth() / 2);
            xPosition = dx;
            repaint();
        } else if (draggingRuler) {
            // The value moves against the pointer, as if the ruler slid under a fixed centre. With
            // a window of 70 and width 400, a 40 px drag to the right lowers the value by 7.
            setCurrentValue(draggingValue + getValueOf(draggingPoint.x) - getValueOf(e.getX()));
            updatePreciseValue();
            repaint();
        }
    }
    
    public double getValue() {
        return value;
    }
    
    public void setValue(double value, boolean notify) {
        // Compares with the rounded value, clamps, and stores the rounded result without the
        // precision threshold; with notify false, no listener is called.
        if (Math.abs(this.value - value) > 0.000001) {
            this.currentValue = Math.max(minimumValue, Math.min(maximumValue, value));
            this.value = getPreciseValue(currentValue);
            repaint();
            if (notify)
                fireChange();
        }
    }
    
    public void setValue(double value) {
        setValue(value, true);
    }
}
