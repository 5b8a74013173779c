/*
 * Modal dialog that shows a MappingFunctionPanel for editing a MappingFunction. A caller
 * constructs it with a starting function and calls setVisible(true), which blocks until a button
 * hides the dialog, then reads getFunction. Ok stores the panel's function and Cancel stores null.
 * Invert flips the curve and leaves the dialog open, and main opens a sample dialog on its own.
 */
package org.dramerix.watchfacedesigner;

import java.awt.geom.Point2D;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.layers.effects.MappingFunction;

public class MappingFunctionDialog extends javax.swing.JDialog {
    private MappingFunction function = null;

    /** Creates new form MappingFunctionDialog */
    public MappingFunctionDialog(java.awt.Frame parent, MappingFunction function) {
        // Passing true makes the dialog modal, which is what lets a caller read getFunction right
        // after setVisible(true) returns.
        super(parent, true);
        initComponents();
        // Only the parameter reaches the panel; the function field stays null until a button
        // handler writes it.
        mappingFunctionPanel1.setMappingFunction(function);
        setLocationRelativeTo(parent);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mappingFunctionPanel1 = new MappingFunctionPanel();
        jPanel1 = new JPanel();
        btnCancel = new JButton();
        btnOk = new JButton();
        JButton btnInvert = new JButton();

        // Closing from the title bar disposes the dialog without going through any button handler,
        // so the field is left as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The gaps only set the panel's preferred size of 400 by 261, and Short.MAX_VALUE lets it
        // grow when the dialog is resized.
        GroupLayout mappingFunctionPanel1Layout = new GroupLayout(mappingFunctionPanel1);
        mappingFunctionPanel1.setLayout(mappingFunctionPanel1Layout);
        mappingFunctionPanel1Layout.setHorizontalGroup(
            mappingFunctionPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        mappingFunctionPanel1Layout.setVerticalGroup(
            mappingFunctionPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 261, Short.MAX_VALUE)
        );

        // In the center of the BorderLayout, the panel takes up any extra space when the dialog is
        // resized.
        getContentPane().add(mappingFunctionPanel1, java.awt.BorderLayout.CENTER);

        // The buttons sit in a right-aligned row at the bottom of the dialog.
        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT);
        flowLayout1.setAlignOnBaseline(true);
        jPanel1.setLayout(flowLayout1);

        // Button labels are passed through ApplicationInfo._translate.
        btnInvert.setText(ApplicationInfo._translate("Invert")); 
        btnInvert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInvertActionPerformed(evt);
            }
        });
        jPanel1.add(btnInvert);

        btnCancel.setText(ApplicationInfo._translate("Cancel")); 
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancel);

        btnOk.setText(ApplicationInfo._translate("Ok")); 
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        jPanel1.add(btnOk);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Mirrors each point's y value about 0.5 and keeps its x, so (0.0, 1.0) becomes (0.0, 0.0) and
     * (0.5, 0.2) becomes (0.5, 0.8). The result is handed back to the panel through
     * setMappingFunction.
     */
    private void btnInvertActionPerformed(java.awt.event.ActionEvent evt) {
        function = mappingFunctionPanel1.getMappingFunction();
        for (int i = 0; i < function.size(); i++) {
            Point2D p = function.getPoint(i);
            function.movePoint(i, p.getX(), 1.0 - p.getY());
        }
        mappingFunctionPanel1.setMappingFunction(function);
    }

    /**
     * Hiding the dialog ends the modal wait, so control returns to the caller that called
     * setVisible(true).
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        function = mappingFunctionPanel1.getMappingFunction();
        setVisible(false);
    }

    /**
     * A null result is what tells the caller that the dialog was cancelled.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        function = null;
        setVisible(false);
    }

    /**
     * Returns null after Cancel, or when the window was closed before any button was pressed.
     */
    public MappingFunction getFunction() {
        return function;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Uses Nimbus if it is installed and otherwise keeps the default look and feel; any
            // lookup failure is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MappingFunctionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MappingFunctionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MappingFunctionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MappingFunctionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Builds a sample curve by moving point 0 to (0, 1) and adding a point at (0.5,
                // 0).
                MappingFunction function = new MappingFunction();
                function.movePoint(0, 0.0, 1.0);
                function.addPoint(0.5, 0.0);
                MappingFunctionDialog dialog = new MappingFunctionDialog(new javax.swing.JFrame(), function);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    // Closing the sample dialog ends the whole process.
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * These fields are filled in by initComponents, which the constructor calls before anything
     * else uses them.
     */
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JPanel jPanel1;
    private org.dramerix.watchfacedesigner.MappingFunctionPanel mappingFunctionPanel1;

}
