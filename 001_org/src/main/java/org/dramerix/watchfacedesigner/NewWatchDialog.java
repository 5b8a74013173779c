/*
 * Modal dialog for the size of a new watch, built in its constructor and seeded from
 * WatchProperties.standard. While perfect circle is ticked, the height spinner is disabled and
 * follows the width through listeners. A caller calls showDialog, which blocks until OK or Cancel
 * hides the dialog, and then reads getSelectedWidth and getSelectedHeight.
 */
package org.dramerix.watchfacedesigner;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;

/**
 * Asks for the size of a new watch: width and height from 100 to 4000, the ClockSkin (400) and
 * WatchMaker (512) presets, and "perfect circle" to keep the height equal to the width.
 */
public class NewWatchDialog extends JDialog {

    /**
     * Both spinners hold Integer values from 100 to 4000, which the casts in the getters depend
     * on.
     */
    private final JSpinner spinnerWidth = new JSpinner(new SpinnerNumberModel(400, 100, 4000, 1));
    private final JSpinner spinnerHeight = new JSpinner(new SpinnerNumberModel(400, 100, 4000, 1));
    private final JCheckBox chkBoxPerfectCircle = new JCheckBox(ApplicationInfo._translate("PERFECT CIRCLE"));
    private boolean accepted;

    public NewWatchDialog(Frame parent) {
        super(parent, ApplicationInfo._translate("NEW"), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The standard size is clamped into the spinners' 100..4000 range so they start in range:
        // a standard width of 5000 gives 4000, and 50 gives 100.
        int width = Math.max(100, Math.min(4000, WatchProperties.standard.getWidth()));
        int height = Math.max(100, Math.min(4000, WatchProperties.standard.getHeight()));
        spinnerWidth.setValue(width);
        spinnerHeight.setValue(height);
        // A square standard size starts with perfect circle ticked and the height locked.
        chkBoxPerfectCircle.setSelected(width == height);
        spinnerHeight.setEnabled(width != height);

        spinnerWidth.addChangeListener(e -> {
            if (chkBoxPerfectCircle.isSelected()) {
                // Copying on every width change keeps the height equal while the box is ticked,
                // whether the width changes through the arrows, committed typing or setPreset.
                spinnerHeight.setValue(spinnerWidth.getValue());
            }
        });
        chkBoxPerfectCircle.addActionListener(e -> {
            spinnerHeight.setEnabled(!chkBoxPerfectCircle.isSelected());
            if (chkBoxPerfectCircle.isSelected()) {
                // Ticking the box snaps the height to the current width at once, not only at the
                // next width change.
                spinnerHeight.setValue(spinnerWidth.getValue());
            }
        });

        JButton btnClockSkinSize = new JButton(ApplicationInfo._translate("CLOCKSKIN SIZE"));
        btnClockSkinSize.addActionListener(e -> setPreset(400));
        JButton btnWatchMakerSize = new JButton(ApplicationInfo._translate("WATCHMAKER SIZE"));
        btnWatchMakerSize.addActionListener(e -> setPreset(512));

        JButton btnOk = new JButton(ApplicationInfo._translate("ACCEPT"));
        btnOk.addActionListener(e -> {
            try {
                spinnerWidth.commitEdit();
                spinnerHeight.commitEdit();
            } catch (ParseException ex) {
                // If either entry fails to parse, the dialog stays open and nothing is accepted.
                return;
            }
            accepted = true;
            setVisible(false);
        });
        JButton btnCancel = new JButton(ApplicationInfo._translate("CANCEL"));
        btnCancel.addActionListener(e -> {
            accepted = false;
            setVisible(false);
        });

        JPanel sizePanel = new JPanel(new GridLayout(3, 2, 6, 6));
        sizePanel.add(new JLabel(ApplicationInfo._translate("WIDTH:")));
        sizePanel.add(spinnerWidth);
        sizePanel.add(new JLabel(ApplicationInfo._translate("HEIGHT:")));
        sizePanel.add(spinnerHeight);
        sizePanel.add(new JLabel());
        sizePanel.add(chkBoxPerfectCircle);

        JPanel presetsPanel = new JPanel(new GridLayout(1, 2, 6, 6));
        presetsPanel.add(btnClockSkinSize);
        presetsPanel.add(btnWatchMakerSize);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(btnOk);
        buttonsPanel.add(btnCancel);

        JPanel content = new JPanel(new BorderLayout(6, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(sizePanel, BorderLayout.NORTH);
        content.add(presetsPanel, BorderLayout.CENTER);
        content.add(buttonsPanel, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(btnOk);

        pack();
        setLocationRelativeTo(parent);
    }

    private void setPreset(int size) {
        // setSelected fires no action event, so the height spinner is disabled here directly.
        // Setting the width also copies it to the height through the width's change listener.
        chkBoxPerfectCircle.setSelected(true);
        spinnerHeight.setEnabled(false);
        spinnerWidth.setValue(size);
        spinnerHeight.setValue(size);
    }

    /**
     * Shows the dialog and waits until it is closed.
     * @return whether the user accepted the size
     */
    public boolean showDialog() {
        // Reset first, so a dialog closed from its title bar, which disposes it without running
        // either handler, reports false.
        accepted = false;
        setVisible(true);
        return accepted;
    }

    public int getSelectedWidth() {
        return (Integer) spinnerWidth.getValue();
    }

    public int getSelectedHeight() {
        return (Integer) spinnerHeight.getValue();
    }
}
