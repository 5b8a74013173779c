/*
 * Holds one named, prioritised value of type TSel and builds the Swing row that edits it, with a
 * fixed-width name label on the left and an optional coloured banner on top. A change through
 * setValue is checked with equals, recorded as an undo action on the watch panel, sent to every
 * listener and, once widgets exist, pushed back into them. Subclasses supply createComponent and
 * updateUI. setWatchPanel is what marks the widgets as built. The set of application modes decides
 * which banner, if any, the row shows.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.undo.PropertyChangeUndoableAction;

public abstract class AbstractProperty<TSel> implements Property<TSel> {
    
    protected String name;
    protected int priority;
    /**
     * A copy-on-write list, so a listener may add or remove listeners during broadcastChange and
     * the loop still walks a fixed snapshot.
     */
    protected List<PropertyListener<TSel>> listeners;
    protected TSel value;
    protected String hint;
    protected WatchPanel watchPanel;
    /**
     * Used by the one-argument setValue and by restoreValue. While it is false, changes are stored
     * without telling listeners.
     */
    protected boolean shouldBroadcast = true;
    /**
     * Set only by setWatchPanel, and checked by setValue so that updateUI is not called before the
     * subclass has built its widgets.
     */
    protected boolean componentsCreated = false;
    protected boolean shouldCreateUndoableAction = true;
    protected Set<ApplicationMode> modeSet;
    protected boolean shared = false;
    /**
     * Filled with the property name the first time sharing is switched on, and kept if sharing is
     * later switched off.
     */
    protected String shareName;
    
    public AbstractProperty(String name, int priority, TSel curValue, PropertyListener<TSel> list, String hint, ApplicationMode mode) {
        listeners = new CopyOnWriteArrayList<>();
        if (list != null)
            listeners.add(list);
        
        this.name = name;
        this.priority = priority;
        this.value = curValue;
        // The hint is wrapped so the Swing tooltip renders it as HTML, so "Size" becomes
        // "<html>Size</html>". An empty hint becomes null, and no tooltip is shown.
        if (hint.length() > 0)
            this.hint = "<html>" + hint + "</html>";
        else
            this.hint = null;
        
        // The property starts in exactly one mode. addApplicationMode can widen the set later.
        modeSet = new HashSet<>();
        modeSet.add(mode);
    }
    
    public AbstractProperty(String name, int priority, TSel curValue, PropertyListener<TSel> list, ApplicationMode mode) {
        // Delegates with an empty hint, so this constructor never produces a tooltip.
        this(name, priority, curValue, list, "", mode);
    }
    
    public AbstractProperty(String name, int priority, TSel curValue, PropertyListener<TSel> list) {
        // Also defaults the mode to Basic, which gets no banner in createBasePanel.
        this(name, priority, curValue, list, "", ApplicationMode.Basic);
    }
    
    @Override
    public void addListener(PropertyListener<TSel> listener) {
        listeners.add(listener);
    }
    
    @Override
    public void removeListener(PropertyListener<TSel> listener) {
        listeners.remove(listener);
    }
    
    protected void broadcastChange() {
        // Passes getValue() rather than the field, so listeners receive whatever a subclass
        // override of getValue returns.
        for (PropertyListener<TSel> list : listeners)
            list.valueChanged(getValue());
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    @Override
    public void setApplicationMode(ApplicationMode mode) {
        // Replaces the whole set, unlike addApplicationMode, which only adds to it.
        modeSet.clear();
        modeSet.add(mode);
    }
    
    @Override
    public void addApplicationMode(ApplicationMode mode) {
        modeSet.add(mode);
    }
    
    @Override
    public boolean containsApplicationMode(ApplicationMode mode) {
        return modeSet.contains(mode);
    }
    
    @Override
    public boolean containAnyApplicationMode(ApplicationMode... modes) {
        // ORs the result over every mode without stopping early. An empty argument list returns
        // false.
        boolean result = false;
        for (ApplicationMode m : modes)
            result |= containsApplicationMode(m);
        return result;
    }
    
    @Override
    public boolean containAnyApplicationMode(Set<ApplicationMode> modes) {
        boolean result = false;
        for (ApplicationMode m : modes)
            result |= containsApplicationMode(m);
        return result;
    }
    
    public boolean isShared() {
        return shared;
    }
    
    public void setShared(boolean shared) {
        this.shared = shared;
        if (shared) {
            // Only sets a default when no share name exists yet, so a name chosen earlier survives
            // a later setShared(true).
            if (shareName == null)
                shareName = name;
        }
    }
    
    /**
     * Builds the shared row layout: the name label is 150 pixels wide in the WEST slot. The banner
     * is picked in the order WatchMaker, then ClockSkin, then Debug, so a property in both the
     * WatchMaker and Debug modes shows only the red WatchMaker banner.
     */
    protected JPanel createBasePanel() {
        JPanel panel = new JPanel();
        JLabel topLabel = null;
        BorderLayout layout = new BorderLayout(5, 5);
        panel.setLayout(layout);
        JLabel lblName = new JLabel(name);
        lblName.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        Dimension size = new Dimension(150, 0);
        lblName.setMinimumSize(size);
        lblName.setPreferredSize(size);
        panel.add(lblName, BorderLayout.WEST);
        panel.setToolTipText(hint);
        String topText = "";
        if (modeSet.contains(ApplicationMode.WatchMaker)) {
            topText = ApplicationInfo._translate("WATCHMAKER SPECIFIC PROPERTY");
            panel.setBackground(Color.red);
        } else if (modeSet.contains(ApplicationMode.ClockSkin)) {
            topText = ApplicationInfo._translate("CLOCKSKIN SPECIFIC PROPERTY");
            panel.setBackground(Color.green);
        } else if (modeSet.contains(ApplicationMode.Debug)) {
            topText = ApplicationInfo._translate("DEBUG ONLY PROPERTY");
            panel.setBackground(Color.red.darker());
        }
        if (topText.length() != 0) {
            topLabel = new JLabel(topText);
            topLabel.setHorizontalAlignment(JLabel.TRAILING);
            topLabel.setFont(new Font("Arial", Font.PLAIN, 8));
            panel.add(topLabel, BorderLayout.NORTH);
        }
        // The returned preferred height is the banner label's height, or 0 with no banner. The
        // overloads below add their component's height to it.
        size = new Dimension(150, topText.length() == 0 ? 0 : topLabel.getPreferredSize().height);
        panel.setMinimumSize(size);
        panel.setPreferredSize(size);
        
        return panel;
    }
    
    protected JPanel createBasePanel(JComponent one) {
        JPanel panel = createBasePanel();
        panel.add(one, BorderLayout.CENTER);
        // The preferred width is 0, so the layout decides the width. The height is the component's
        // height plus the banner's, so a 23-pixel component under an 11-pixel banner gives 34.
        panel.setPreferredSize(new Dimension(0, one.getPreferredSize().height + panel.getPreferredSize().height));
        one.setToolTipText(hint);
        return panel;
    }
    
    protected JPanel createBasePanel(JComponent one, JComponent two) {
        JPanel panel = createBasePanel();
        // The height is taken before two is forced to 150 by 0 pixels below. Moving this line
        // after that step would make two count as 0 pixels high.
        int height = Math.max(one.getPreferredSize().height, two.getPreferredSize().height) + panel.getPreferredSize().height;
        panel.add(one, BorderLayout.CENTER);
        Dimension size = new Dimension(150, 0);
        two.setMinimumSize(size);
        two.setPreferredSize(size);
        two.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel.add(two, BorderLayout.EAST);
        panel.setPreferredSize(new Dimension(0, height));
        one.setToolTipText(hint);
        two.setToolTipText(hint);
        return panel;
    }
    
    @Override
    public TSel getValue() {
        return value;
    }
    
    @Override
    public void setValue(TSel newValue) {
        // Broadcasts according to the current shouldBroadcast flag.
        setValue(newValue, shouldBroadcast);
    }
    
    @Override
    public void setValue(TSel newValue, boolean broadcast) {
        // A change is only when the values differ by equals, or one side is null and the other is
        // not. Setting an equal value, or null over null, records no undo, sends nothing and
        // leaves the UI alone.
        if ((newValue != null && !newValue.equals(value)) || (newValue == null && value != null)) {
            /* Check to see if we must create an undoable action and register */
            if (watchPanel != null && shouldCreateUndoableAction)
                watchPanel.addUndoableAction(new PropertyChangeUndoableAction<>(this, value, newValue));
            // The undo action must be built before this assignment, because it captures the old
            // value from the field.
            value = newValue;
            if (broadcast)
                broadcastChange();
            // This guard keeps updateUI from touching widgets that createComponent has not made
            // yet.
            if (componentsCreated)
                updateUI();
        }
    }
    
    public void setShouldBroadcast(boolean shouldBroadcast) {
        // Only a false-to-true change sends anything, and it sends the current value even if
        // nothing changed while muted. Setting true when already true sends nothing.
        if (!this.shouldBroadcast && shouldBroadcast) {
            /* The broadcast is being restored, so broadcast the current value */
            broadcastChange();
        }
        this.shouldBroadcast = shouldBroadcast;
    }
    
    public boolean shouldCreateUndoableAction() {
        return shouldCreateUndoableAction;
    }
    
    public void setShouldCreateUndoableAction(boolean shouldCreateUndoableAction) {
        this.shouldCreateUndoableAction = shouldCreateUndoableAction;
    }
    
    @Override
    public void restoreValue(TSel newValue) {
        if ((newValue != null && !newValue.equals(value)) || (newValue == null && value != null)) {
            value = newValue;
            if (shouldBroadcast)
                broadcastChange();
            updateUI();
        }
    }
    
    /**
     * Subclasses copy the current value into their own widgets here. It runs after setValue or
     * restoreValue changes the value.
     */
    protected abstract void updateUI();
    
    @Override
    public boolean hasFocus() {
        return false;
    }
    
    @Override
    public void storeFocusInfo() {
    }
    
    @Override
    public void restoreFocusInfo() {
    }
    
    @Override
    public void setWatchPanel(WatchPanel panel) {
        watchPanel = panel;
        componentsCreated = true;
    }
}
