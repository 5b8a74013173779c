/*
 * Builds the whole about dialog in its constructor: a bold name label, version and build date
 * lines, a scrolling list of ApplicationInfo.donators and a close button, with every visible text
 * passed through ApplicationInfo._translate. The three label rows sit at the top, the list fills
 * the centre and the button sits at the bottom right, before the dialog is sized to fit and
 * centred on the parent.
 */
package org.dramerix.watchfacedesigner;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Shows the program's name, version and build date, and the people who donated to it.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame parent, boolean modal) {
        super(parent, ApplicationInfo._translate("ABOUT..."), modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel lblName = new JLabel(ApplicationInfo._translate("WATCHFACE DESIGNER"), SwingConstants.CENTER);
        // The new font is derived from the label's own font, bold and 1.5 times its size, so it
        // follows the current look and feel.
        lblName.setFont(lblName.getFont().deriveFont(Font.BOLD, lblName.getFont().getSize2D() * 1.5f));

        JPanel infoPanel = new JPanel(new GridLayout(3, 1, 0, 4));
        infoPanel.add(lblName);
        infoPanel.add(new JLabel(ApplicationInfo._translate("VERSION") + " " + ApplicationInfo.version, SwingConstants.CENTER));
        infoPanel.add(new JLabel(ApplicationInfo._translate("BUILD DATE") + " " + ApplicationInfo.buildDate, SwingConstants.CENTER));

        JList<String> lstDonators = new JList<>(ApplicationInfo.donators);
        // Eight rows fix the list's preferred height before pack; a longer donor list scrolls.
        lstDonators.setVisibleRowCount(8);
        JScrollPane donatorsPane = new JScrollPane(lstDonators);
        donatorsPane.setBorder(BorderFactory.createTitledBorder(ApplicationInfo._translate("DONATORS")));

        JButton btnClose = new JButton(ApplicationInfo._translate("CLOSE"));
        btnClose.addActionListener(e -> dispose());
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(btnClose);

        JPanel content = new JPanel(new BorderLayout(6, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(infoPanel, BorderLayout.NORTH);
        content.add(donatorsPane, BorderLayout.CENTER);
        content.add(buttonsPanel, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter anywhere in the dialog presses Close.
        getRootPane().setDefaultButton(btnClose);

        // pack comes before setLocationRelativeTo because centring uses the packed size.
        pack();
        setLocationRelativeTo(parent);
    }
}
