/*
 * Builds a panel for picking a font from the system's font families, four styles and a fractional
 * point size, and shows a sample line in the current choice. Every change to the lists or the
 * spinner calls updateSample, which rebuilds the font through getSelectedFont. setSelectedFont
 * loads a font into the controls. showDialog puts the panel in a new modal dialog on each call,
 * blocks until the dialog closes, and reports which button closed it.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.dramerix.watchfacedesigner.ApplicationInfo;

/**
 * Modal font chooser: font family, style and size, with a sample of the
 * result. {@link #showDialog(Component)} returns {@link #OK_OPTION} (0) when
 * the user accepts the font.
 */
public class JFontChooser extends JPanel {

    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    private static final String SAMPLE_TEXT = "AaBbCcXxYyZz 0123456789";

    private final JList<String> familyList;
    private final JList<String> styleList;
    private final JSpinner sizeSpinner;
    private final JLabel sample;
    /**
     * Last non-null family picked. It is kept while the list shows no selection, such as after
     * clearSelection or for a family the list lacks.
     */
    private String family;
    /**
     * Written by the dialog buttons and read by showDialog once the modal dialog has closed.
     */
    private int dialogResult = CANCEL_OPTION;

    public JFontChooser() {
        super(new GridBagLayout());

        familyList = new JList<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // clearSelection fires a null selection, which is skipped so the previous family stays in
        // use.
        familyList.addListSelectionListener(e -> {
            if (familyList.getSelectedValue() != null) {
                family = familyList.getSelectedValue();
                updateSample();
            }
        });
        JScrollPane familyScroll = new JScrollPane(familyList);
        familyScroll.setPreferredSize(new Dimension(240, 200));

        // list index == Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC
        styleList = new JList<>(new String[]{
            ApplicationInfo._translate("PLAIN"),
            ApplicationInfo._translate("BOLD"),
            ApplicationInfo._translate("ITALIC"),
            ApplicationInfo._translate("BOLD AND ITALIC")});
        styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleList.addListSelectionListener(e -> updateSample());
        JScrollPane styleScroll = new JScrollPane(styleList);
        styleScroll.setPreferredSize(new Dimension(130, 200));

        // A Double model keeps fractional sizes such as 12.5, and the editor format shows at most
        // two decimals.
        sizeSpinner = new JSpinner(new SpinnerNumberModel(12.0, 1.0, 1000.0, 1.0));
        sizeSpinner.setEditor(new JSpinner.NumberEditor(sizeSpinner, "0.##"));
        sizeSpinner.addChangeListener(e -> updateSample());

        sample = new JLabel(SAMPLE_TEXT, SwingConstants.CENTER);
        JPanel samplePanel = new JPanel(new BorderLayout());
        samplePanel.setBorder(BorderFactory.createTitledBorder(ApplicationInfo._translate("SAMPLE")));
        samplePanel.setPreferredSize(new Dimension(460, 110));
        samplePanel.add(sample, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        c.gridx = 0;
        add(new JLabel(ApplicationInfo._translate("FONT")), c);
        c.gridx = 1;
        add(new JLabel(ApplicationInfo._translate("STYLE")), c);
        c.gridx = 2;
        add(new JLabel(ApplicationInfo._translate("SIZE")), c);

        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        // Row 1 takes all extra height. Only the family column takes extra width, because weightx
        // drops to 0 for the style list and the spinner.
        c.weighty = 1;
        c.gridx = 0;
        c.weightx = 1;
        add(familyScroll, c);
        c.gridx = 1;
        c.weightx = 0;
        add(styleScroll, c);
        c.gridx = 2;
        // The spinner stretches only across its column and stays at the top instead of filling the
        // height of the lists.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        add(sizeSpinner, c);

        c.gridy = 2;
        c.gridx = 0;
        c.gridwidth = 3;
        c.weightx = 1;
        // weighty 0 keeps the sample row at its preferred height when the dialog grows.
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        add(samplePanel, c);

        // Called last, once sample exists, so this first selection also updates the sample.
        setSelectedFont(new Font(Font.DIALOG, Font.PLAIN, 12));
    }

    public void setSelectedFont(Font font) {
        // Clearing first means a family missing from the list leaves nothing selected rather than
        // the old entry. family is still taken from the font below.
        familyList.clearSelection();
        familyList.setSelectedValue(font.getFamily(), true);
        family = font.getFamily();
        // The style constants 0 to 3 are used directly as list indices.
        styleList.setSelectedIndex(font.getStyle());
        // Cast to double to match the Double values of the spinner model.
        sizeSpinner.setValue((double) font.getSize2D());
        updateSample();
    }

    public Font getSelectedFont() {
        // With no style selected the index is -1, which is read as PLAIN (0).
        int style = Math.max(0, styleList.getSelectedIndex());
        float size = ((Number) sizeSpinner.getValue()).floatValue();
        // deriveFont(float) keeps a fractional size, whereas the int size constructor would cut
        // 12.5 down to 12.
        return new Font(family, style, 1).deriveFont(size);
    }

    /**
     * Shows the chooser in a modal dialog.
     *
     * @return OK_OPTION (0) if the font was accepted, CANCEL_OPTION otherwise.
     */
    public int showDialog(Component parent) {
        // A null parent gives an unowned dialog. A component that is not a window uses its
        // enclosing window.
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, ApplicationInfo._translate("CHOOSE FONT"), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JButton ok = new JButton(ApplicationInfo._translate("OK"));
        JButton cancel = new JButton(ApplicationInfo._translate("CANCEL"));
        ok.addActionListener(e -> {
            dialogResult = OK_OPTION;
            dialog.dispose();
        });
        cancel.addActionListener(e -> {
            dialogResult = CANCEL_OPTION;
            dialog.dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(ok);

        setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        // Adding this panel to each new dialog moves it out of any earlier one, since a Swing
        // component has only one parent.
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter accepts the font.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        // Reset so that closing the window without a button reports cancel, even after an earlier
        // OK.
        dialogResult = CANCEL_OPTION;
        // Blocks here until a button or the window close disposes the modal dialog.
        dialog.setVisible(true);
        return dialogResult;
    }

    private void updateSample() {
        // Skips calls made before the sample label exists or before any family is known.
        if (sample != null && family != null) {
            sample.setFont(getSelectedFont());
        }
    }
}
