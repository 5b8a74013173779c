/*
 * Modal dialog where the user picks a WatchMaker dim mode and a brightness before exporting. The
 * combo box lists the exporters from WatchMakerIO. Changes to the combo box or the slider go
 * straight to the embedded WatchMakerLayerConfig, which is bound to the watch panel. Accept
 * records the chosen index, maps the slider to a float and hides the dialog; Cancel or closing the
 * window leaves confirmed false. The caller shows the dialog and, once it returns, reads
 * isConfirmed, getMode and getBrightness.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;

public class WatchMakerConfigDialog extends javax.swing.JDialog {

    /**
     * Becomes true only when Accept is pressed, so closing the window counts as a cancel.
     */
    private boolean confirmed = false;

    /**
     * Index of the chosen exporter in the combo box; set only on Accept.
     */
    private int mode;
    /**
     * Slider position mapped to the range -1 to 1; set only on Accept.
     */
    private float brightness;

    public WatchMakerConfigDialog(Frame parent, WatchPanel watchPanel) {
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden or closed.
        super(parent, true);
        initComponents();
        WatchMakerIO io = new WatchMakerIO();
        // Filled in getAvailableExporters order, so a combo index equals an index into
        // WatchMakerIO's exporter array; the first element added becomes the selected item.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (WatchMakerExporter ex : io.getAvailableExporters()) {
            model.addElement(ex);
        }
        cbMode.setModel(model);
        watchMakerLayerConfig1.setWatchPanel(watchPanel);
        // Seeds the preview with the initially selected exporter; after that cbModeActionPerformed
        // keeps it in step.
        watchMakerLayerConfig1.setMode((WatchMakerExporter)cbMode.getSelectedItem());
        // Runs after initComponents has packed the dialog, so centering uses its final size.
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        btnCancel = new javax.swing.JButton();
        btnAccept = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        watchMakerLayerConfig1 = new org.dramerix.watchfacedesigner.watchmaker.WatchMakerLayerConfig();
        pnlBrightness = new javax.swing.JPanel();
        lblBrightness = new javax.swing.JLabel();
        sldBrightness = new javax.swing.JSlider();
        jPanel2 = new javax.swing.JPanel();
        cbMode = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();

        // Disposing on close leaves confirmed untouched, which the caller sees as a cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations"); // NOI18N
        setTitle(ApplicationInfo._translate("WATCHMAKER DIM MODE CONFIGURATION"));

        // Right-aligned button row, placed along the bottom edge below.
        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT);
        flowLayout1.setAlignOnBaseline(true);
        jPanel1.setLayout(flowLayout1);

        btnCancel.setText(ApplicationInfo._translate("CANCEL"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancel);

        btnAccept.setText(ApplicationInfo._translate("EXPORT WATCHMAKER"));
        btnAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAcceptActionPerformed(evt);
            }
        });
        jPanel1.add(btnAccept);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        lblBrightness.setText(ApplicationInfo._translate("BRIGHTNESS:"));

        // The slider keeps JSlider's default range of 0 to 100, starting at 50, which
        // btnAcceptActionPerformed maps to a brightness.
        sldBrightness.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sldBrightnessStateChanged(evt);
            }
        });

        javax.swing.GroupLayout pnlBrightnessLayout = new javax.swing.GroupLayout(pnlBrightness);
        pnlBrightness.setLayout(pnlBrightnessLayout);
        pnlBrightnessLayout.setHorizontalGroup(
            pnlBrightnessLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlBrightnessLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlBrightnessLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlBrightnessLayout.createSequentialGroup()
                        .addComponent(lblBrightness)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(sldBrightness, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlBrightnessLayout.setVerticalGroup(
            pnlBrightnessLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlBrightnessLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblBrightness)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sldBrightness, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        cbMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbModeActionPerformed(evt);
            }
        });

        jLabel1.setText(ApplicationInfo._translate("DIM MODE:"));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbMode, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(cbMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Stacks the layer preview, the mode row and the brightness panel; the preview asks for a
        // preferred width of 844, and all three stretch horizontally.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(watchMakerLayerConfig1, javax.swing.GroupLayout.DEFAULT_SIZE, 844, Short.MAX_VALUE)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlBrightness, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(watchMakerLayerConfig1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlBrightness, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to the preferred sizes of its components.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void sldBrightnessStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_sldBrightnessStateChanged
        // Passes the raw slider value of 0 to 100, not the -1 to 1 value later returned by
        // getBrightness.
        watchMakerLayerConfig1.setBrightness(sldBrightness.getValue());
    }//GEN-LAST:event_sldBrightnessStateChanged

    private void cbModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbModeActionPerformed
        // Keeps the preview in step with the chosen dim mode.
        watchMakerLayerConfig1.setMode((WatchMakerExporter) cbMode.getSelectedItem());
    }//GEN-LAST:event_cbModeActionPerformed

    private void btnAcceptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAcceptActionPerformed
        confirmed = true;
        // Stores the index, not the exporter; WatchMakerIO.exportWatchMaker looks it up in the
        // same order.
        mode = cbMode.getSelectedIndex();
        // Maps 0..100 onto -1..1: 0 gives -1, 50 gives 0, 75 gives 0.5, 100 gives 1.
        brightness = (sldBrightness.getValue() - 50) / 50.0f;
        // Hiding returns control to the caller while the dialog object, and the values just set,
        // stay readable.
        setVisible(false);
    }//GEN-LAST:event_btnAcceptActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // mode and brightness are left as they were, so the caller must check isConfirmed first.
        confirmed = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Meaningful only when isConfirmed returns true.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Meaningful only when isConfirmed returns true; range -1 to 1.
     */
    public float getBrightness() {
        return brightness;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAccept;
    private javax.swing.JButton btnCancel;
    private javax.swing.JComboBox<WatchMakerExporter> cbMode;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JLabel lblBrightness;
    private javax.swing.JPanel pnlBrightness;
    private javax.swing.JSlider sldBrightness;
    private org.dramerix.watchfacedesigner.watchmaker.WatchMakerLayerConfig watchMakerLayerConfig1;
    // End of variables declaration//GEN-END:variables
}
