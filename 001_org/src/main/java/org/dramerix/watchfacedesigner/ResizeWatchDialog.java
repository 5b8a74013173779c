/*
 * Shows a modal dialog where the user enters a new watch width, and turns that width into a scale
 * factor relative to the starting size. Each edit of the width field recomputes the ratio to the
 * starting width, the rounded height it implies and a percentage label. The height field is
 * disabled and is only filled from that ratio. The two preset buttons write fixed widths into the
 * same field, so they go through the same recalculation. Accept checks that both dimensions lie in
 * 100 to 4000 before hiding the dialog, and the static entry point blocks until then and returns
 * the factor, or -1 when not accepted.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResizeWatchDialog extends javax.swing.JDialog {

    /**
     * Starting size of the watch: the width is the divisor for every scale factor and the height
     * is multiplied by it, so both stay fixed while the dialog is open.
     */
    private int currentWidth;
    private int currentHeight;


    /**
     * Ratio of the last parsable positive width to the starting width; it starts at 1 and keeps
     * its previous value while the width field holds text that does not parse or is below 1.
     */
    private double scaleFactor;
    /**
     * Set true only by the Accept handler after validation; it stays false on Cancel or when the
     * window is closed, which makes the static helper return -1.
     */
    private boolean accepted;


    /**
     * Creates new form ResizeWatchDialog
     */
    public ResizeWatchDialog(java.awt.Frame parent, int currentWidth, int currentHeight) {
        // Modal, so setVisible(true) in the static helper blocks until a button handler hides the
        // dialog.
        super(parent, true);
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;
        this.scaleFactor = 1;
        initComponents();
        // These fields are filled before the document listener is attached, so the initial text
        // triggers no recalculation and the factor stays exactly 1.
        this.txtWidth.setText("" + currentWidth);
        this.txtHeight.setText("" + currentHeight);
        // The disabled check box only reports whether the starting size is square; the aspect
        // ratio cannot change, because the height is always derived from the width.
        chkBoxPerfectCircle.setSelected(currentWidth == currentHeight);
        lblScaleFactor.setText(String.format("%.2f%%", scaleFactor * 100d));

        // Every change to the width text recomputes the scale, whether it comes from typing,
        // deleting or setText in a preset button, so the height field and label follow the width
        // live.
        this.txtWidth.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                recalculateScale();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                recalculateScale();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                recalculateScale();
            }
        });
        this.setLocationRelativeTo(parent);
    }

    /**
     * Parses the width, derives the factor and the rounded height from it, and shows both. For a
     * 400x400 face, typing 512 gives 512/400 = 1.28, height round(400*1.28) = 512 and the label
     * 128.00%. On a 400x300 face, typing 300 gives 0.75 and height 225.
     */
    private void recalculateScale() {
        try {
            // Clears any earlier red marker by copying the height field's background, so the field
            // is red only while the current text is invalid.
            txtWidth.setBackground(txtHeight.getBackground());
            int width = Integer.parseInt(txtWidth.getText().trim());
            // Zero and negative widths take the same path as unparsable text: the field turns red
            // and the factor and height are left unchanged.
            if (width < 1) {
                throw new NumberFormatException();
            }
            this.scaleFactor = ((double) width) / currentWidth;
            int height = (int) Math.round(currentHeight * scaleFactor);
            txtHeight.setText("" + height);
            lblScaleFactor.setText(String.format("%.2f%%", (scaleFactor * 100d)));
        } catch (NumberFormatException nfe) {
            // Only the marker changes here; the last valid factor stays in scaleFactor and is what
            // Accept uses for the height. A preset button's setText removes the old text and then
            // inserts the new, so the empty text in between passes through this branch before the
            // insertion clears it.
            txtWidth.setBackground(Color.red);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        txtWidth = new javax.swing.JTextField();
        chkBoxPerfectCircle = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        txtHeight = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        btnClockSkinSize = new javax.swing.JButton();
        btnWatchMakerSize = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        lblScaleFactor = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations"); // NOI18N
        setTitle(ApplicationInfo._translate("CHANGE WATCH SIZE")); // NOI18N

        jLabel2.setText(ApplicationInfo._translate("WIDTH:")); // NOI18N

        txtWidth.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Placeholder; the constructor overwrites it with the real starting width.
        txtWidth.setText("400");

        chkBoxPerfectCircle.setSelected(true);
        chkBoxPerfectCircle.setText(ApplicationInfo._translate("PERFECT CIRCLE")); // NOI18N
        chkBoxPerfectCircle.setEnabled(false);

        jLabel3.setText(ApplicationInfo._translate("HEIGHT:")); // NOI18N

        txtHeight.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txtHeight.setText("400");
        // Disabled so the height can only be the rounded product of the starting height and the
        // scale factor.
        txtHeight.setEnabled(false);

        jPanel1.setBorder(null);
        // The two preset buttons share one row of equal-width cells.
        jPanel1.setLayout(new java.awt.GridLayout(1, 3));

        btnClockSkinSize.setText(ApplicationInfo._translate("CLOCKSKIN SIZE")); // NOI18N
        btnClockSkinSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClockSkinSizeActionPerformed(evt);
            }
        });
        jPanel1.add(btnClockSkinSize);

        btnWatchMakerSize.setText(ApplicationInfo._translate("WATCHMAKER SIZE")); // NOI18N
        btnWatchMakerSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnWatchMakerSizeActionPerformed(evt);
            }
        });
        jPanel1.add(btnWatchMakerSize);

        jLabel1.setText(ApplicationInfo._translate("SCALE FACTOR:")); // NOI18N

        // Placeholder; the constructor replaces it with the formatted percentage.
        lblScaleFactor.setText("jLabel4");

        btnOk.setText(ApplicationInfo._translate("ACCEPT")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(ApplicationInfo._translate("CANCEL")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // The label and field pairs form a column with the check box to their right, followed by
        // the preset row, the scale line, and Accept and Cancel pushed to the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txtWidth, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                            .addComponent(txtHeight))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkBoxPerfectCircle))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblScaleFactor)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(txtWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(txtHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(chkBoxPerfectCircle)))
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(lblScaleFactor))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnClockSkinSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClockSkinSizeActionPerformed
        // Goes through the width document listener, so the factor becomes 400 divided by the
        // starting width.
        txtWidth.setText("400");
    }//GEN-LAST:event_btnClockSkinSizeActionPerformed

    private void btnWatchMakerSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnWatchMakerSizeActionPerformed
        // Likewise for 512; from a 400-pixel start this gives 1.28.
        txtWidth.setText("512");
    }//GEN-LAST:event_btnWatchMakerSizeActionPerformed

    /**
     * Validates both dimensions against 100 to 4000 pixels before accepting. The height is not
     * read from its field but recomputed from the stored factor, so it is exactly the value the
     * dialog showed for that factor.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        boolean validWidth = false;
        boolean validHeight = false;
        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(txtWidth.getText().trim());
            // An unparsable width leaves validWidth false, and so do out-of-range values such as
            // 50 or 4096; the field is then marked red below.
            validWidth = width >= 100 && width <= 4000;
        } catch (NumberFormatException nfe) {
        }

        try {
            // A width can pass while its height fails. Starting at 400x200, a width of 150 gives
            // factor 0.375 and height 75, so the dialog stays open, and the width field is not
            // marked in that case.
            height = (int) Math.round(this.currentHeight * scaleFactor);
            validHeight = height >= 100 && height <= 4000;
        } catch (NumberFormatException nfe) {
        }

        txtWidth.setBackground(validWidth ? Color.white : Color.red);

        if (validHeight && validWidth) {
            this.accepted = true;
            // Hiding rather than disposing ends the modal wait in getScaleFactor, which then reads
            // accepted and scaleFactor from the still-existing dialog.
            setVisible(false);
        }
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Clears the flag so the helper returns -1.
        this.accepted = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnClockSkinSize;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnWatchMakerSize;
    private javax.swing.JCheckBox chkBoxPerfectCircle;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblScaleFactor;
    private javax.swing.JTextField txtHeight;
    private javax.swing.JTextField txtWidth;
    // End of variables declaration//GEN-END:variables

    public static double getScaleFactor(java.awt.Frame parent, int currentWidth, int currentHeight) {
        // Opens the dialog for the given starting size and blocks until it is hidden. It returns
        // the accepted width ratio, for example 1.28 for 400 to 512, or -1 after Cancel or closing
        // the window, since accepted is then false.
        ResizeWatchDialog dialog = new ResizeWatchDialog(parent, currentWidth, currentHeight);
        dialog.setVisible(true);
        if (dialog.accepted) {
            return dialog.scaleFactor;
        }
        return -1;
    }

}
