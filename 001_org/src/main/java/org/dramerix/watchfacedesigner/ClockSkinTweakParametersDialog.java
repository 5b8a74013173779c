/*
 * Modal dialog that collects the ClockSkin export options: a resolution spinner and five check
 * boxes. A caller calls showTweaks, which blocks while the modal dialog is visible and returns
 * whether OK was pressed, and then calls getTweaks, which builds a ClockSkinTweaks from the
 * controls' current states. OK and Cancel only hide the dialog, so the same instance keeps its
 * selections and can be shown again.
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

/**
 * Lets the user choose the tweaks of a ClockSkin export.
 */
public class ClockSkinTweakParametersDialog extends JDialog {

    /**
     * Written by the OK and Cancel handlers and read by showTweaks once setVisible returns.
     */
    private boolean accepted;
    /**
     * Starts at 400 and is limited to 100..4000 in steps of 1. The model holds Integer values,
     * which the cast in getTweaks depends on.
     */
    private final JSpinner spinnerResolution = new JSpinner(new SpinnerNumberModel(400, 100, 4000, 1));
    private final JCheckBox chkImageClockPreview = new JCheckBox(ApplicationInfo._translate("ALSO WRITE THE PREVIEW AS IMG_CLOCK_PREVIEW.PNG"));
    private final JCheckBox chkExtraLayer = new JCheckBox(ApplicationInfo._translate("ADD AN EMPTY LAYER TO CHANGE THE ROTATION DIRECTION OF MULTIPLIED ROTATIONS"));
    private final JCheckBox chkWeekdayArray = new JCheckBox(ApplicationInfo._translate("EXPORT THE WEEKDAY ROTATION AS AN ARRAY OF 7 IMAGES"));
    private final JCheckBox chkMonthArray = new JCheckBox(ApplicationInfo._translate("EXPORT THE MONTH ROTATION AS AN ARRAY OF 12 IMAGES"));
    private final JCheckBox chkCenterOfRotation = new JCheckBox(ApplicationInfo._translate("ROTATE MONTH, WEEKDAY AND BATTERY LAYERS AROUND THE WATCH CENTER"));

    public ClockSkinTweakParametersDialog(Frame parent) {
        super(parent, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(ApplicationInfo._translate("CLOCKSKIN TWEAKS"));

        JPanel resolutionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        resolutionPanel.add(new JLabel(ApplicationInfo._translate("RESOLUTION:") + " "));
        resolutionPanel.add(spinnerResolution);
        resolutionPanel.add(new JLabel(" " + ApplicationInfo._translate("PIXELS (CLOCKSKIN STANDARD: 400)")));

        JPanel options = new JPanel(new GridLayout(0, 1, 0, 4));
        options.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        options.add(resolutionPanel);
        options.add(chkImageClockPreview);
        options.add(chkExtraLayer);
        options.add(chkWeekdayArray);
        options.add(chkMonthArray);
        options.add(chkCenterOfRotation);

        JButton btnOk = new JButton(ApplicationInfo._translate("OK"));
        btnOk.addActionListener(evt -> {
            try {
                // commitEdit moves text typed but not yet committed in the spinner's editor into
                // the model, so getTweaks sees a number entered just before pressing OK or Enter.
                spinnerResolution.commitEdit();
            } catch (ParseException ex) {
                // an invalid entry keeps the last valid resolution
            }
            accepted = true;
            // Hiding, rather than disposing, ends the modal wait in showTweaks and leaves the
            // controls readable.
            setVisible(false);
        });
        JButton btnCancel = new JButton(ApplicationInfo._translate("CANCEL"));
        btnCancel.addActionListener(evt -> {
            accepted = false;
            setVisible(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOk);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the dialog until it's closed.
     * @return true if the user accepted the tweaks, false if cancelled or closed
     */
    public boolean showTweaks() {
        // Reset first, so that closing the window from its title bar, which runs neither handler,
        // reports false.
        accepted = false;
        setVisible(true);
        return accepted;
    }

    public ClockSkinTweaks getTweaks() {
        // The arguments follow the ClockSkinTweaks constructor order: resolution, preview, extra
        // layer, weekday array, month array, centre of rotation.
        return new ClockSkinTweaks((Integer) spinnerResolution.getValue(), chkImageClockPreview.isSelected(), chkExtraLayer.isSelected(),
                chkWeekdayArray.isSelected(), chkMonthArray.isSelected(), chkCenterOfRotation.isSelected());
    }

}
