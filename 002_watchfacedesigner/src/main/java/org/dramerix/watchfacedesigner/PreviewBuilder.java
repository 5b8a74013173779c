/*
 * Builds preview images of a watch face design. A dialog shows the rendered watch image inside a
 * PreviewPanel and lets the user place it over a background with transparent areas, then export
 * the result as PNG. Layouts are kept as .watchpreview XML templates in one default folder. The
 * combo box lists these templates, and any selection in it fires a listener that loads the chosen
 * file into the panel. The toolbar buttons pass work to the panel for editing, to file choosers
 * for saving and loading, and to a data dialog that re-renders the watch image through the
 * WatchPanel.
 */
package org.dramerix.watchfacedesigner;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;

import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;

public class PreviewBuilder extends javax.swing.JDialog {

    /**
     * Watch image currently shown in the preview. Each data update in btnSetTimeActionPerformed
     * replaces it, and it is restored to its earlier value if that dialog is not accepted.
     */
    private BufferedImage watchface;
    private PreviewPanel previewPanel1;
    /**
     * Base name, with no folder and no .xml suffix, used to suggest PNG file names when saving
     * previews.
     */
    private String defaultFilename;
    /**
     * Source of re-rendered watch images; its getWatchPreview is called with the data coming from
     * the set-time dialog.
     */
    private WatchPanel panel;

    /**
     * Creates new form PreviewBuilder
     */
    public PreviewBuilder(java.awt.Frame parent, BufferedImage watchface, WatchPanel panel, String defaultFilename) {
        super(parent, true);
        this.watchface = watchface;
        this.panel = panel;
        initComponents();
        // The preview panel is created after initComponents and fills the centre below the
        // toolbar. It must exist before fillTemplates runs, because the selection made there
        // reaches previewPanel1 through the combo box listener.
        previewPanel1 = new PreviewPanel(watchface);
        getContentPane().add(previewPanel1, java.awt.BorderLayout.CENTER);
        
        // Every action event from the combo box loads the selected template from the template
        // folder, including events fired by setSelectedIndex called in code. An index of -1,
        // meaning nothing is selected, is skipped.
        cbTemplates.addActionListener((ActionEvent e) -> {
                if(cbTemplates.getSelectedIndex() >= 0) {
                    String fileName = (String)cbTemplates.getSelectedItem() + ".watchpreview";
                    loadTemplate(new File(ApplicationInfo.getDefaultFolder(3), fileName));
                }                    
        });
        // Runs after the listener is attached, so selecting the first template here also loads it
        // into the preview as the dialog opens.
        fillTemplates();
        
        // Overrides the size from pack so the dialog fills the parent less 20 pixels each way; for
        // example, a 1024x768 parent gives 1004x748.
        setSize(parent.getWidth() - 20, parent.getHeight() - 20);
        setLocationRelativeTo(parent);
        this.defaultFilename = defaultFilename;
        // Reduces the given path to a bare base name. "/work/face.xml" loses ".xml" to become
        // "/work/face", then everything up to the last '/' to become "face"; "C:\work\face.xml"
        // ends the same way through the backslash branch. The suffix test is case-sensitive, so
        // "face.XML" keeps its extension. A forward slash is checked first, so a path mixing both
        // separators is cut only at its last '/'. A null name falls back to the translated
        // unnamed-design label.
        if(defaultFilename == null){
            this.defaultFilename = ApplicationInfo._translate("UNNAMEDDESIGN");
        }else{
            if(defaultFilename.endsWith(".xml"))
                this.defaultFilename = this.defaultFilename.substring(0, this.defaultFilename.lastIndexOf('.'));
            if(defaultFilename.contains("/")){
                this.defaultFilename = this.defaultFilename.substring(this.defaultFilename.lastIndexOf("/") + 1);
            } else if(defaultFilename.contains("\\")){
                this.defaultFilename = this.defaultFilename.substring(this.defaultFilename.lastIndexOf("\\") + 1);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations");

        jToolBar1 = new javax.swing.JToolBar();
        jLabel2 = new javax.swing.JLabel();
        cbTemplates = new javax.swing.JComboBox<>();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        btnNewTemplate = new javax.swing.JButton();
        btnLoadTemplate = new javax.swing.JButton();
        btnSaveTemplate = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        btnSetTime = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        btnSelectBackground = new javax.swing.JButton();
        btnAddTransparentArea = new javax.swing.JButton();
        btnAddWatchFace = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        btnSavePreview = new javax.swing.JButton();
        btnSaveAll = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ApplicationInfo._translate("CREATE PREVIEW IMAGE"));

        // The toolbar stays docked at the top, and each button below shows its icon above its text
        // through the centre/bottom text positions.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jLabel2.setText(ApplicationInfo._translate("SELECT TEMPLATE:"));
        jToolBar1.add(jLabel2);

        jToolBar1.add(cbTemplates);
        jToolBar1.add(jSeparator3);

        btnNewTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/1.png"))); // NOI18N
        btnNewTemplate.setText(ApplicationInfo._translate("NEW"));
        // Toolbar buttons are kept out of the keyboard focus cycle, and each of the other buttons
        // below is set the same way.
        btnNewTemplate.setFocusable(false);
        btnNewTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnNewTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnNewTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(btnNewTemplate);

        btnLoadTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/52.png"))); // NOI18N
        btnLoadTemplate.setText(ApplicationInfo._translate("LOAD"));
        btnLoadTemplate.setFocusable(false);
        btnLoadTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnLoadTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnLoadTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(btnLoadTemplate);

        btnSaveTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/22.png"))); // NOI18N
        btnSaveTemplate.setText(ApplicationInfo._translate("SAVE"));
        btnSaveTemplate.setFocusable(false);
        btnSaveTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(btnSaveTemplate);
        jToolBar1.add(jSeparator1);

        btnSetTime.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/time.png"))); // NOI18N
        btnSetTime.setText(ApplicationInfo._translate("SET TIME"));
        btnSetTime.setFocusable(false);
        btnSetTime.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSetTime.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSetTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSetTimeActionPerformed(evt);
            }
        });
        jToolBar1.add(btnSetTime);
        jToolBar1.add(jSeparator4);

        btnSelectBackground.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/open_image.png"))); // NOI18N
        btnSelectBackground.setText(ApplicationInfo._translate("SELECT BACKGROUND IMAGE"));
        btnSelectBackground.setFocusable(false);
        btnSelectBackground.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSelectBackground.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSelectBackground.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectBackgroundActionPerformed(evt);
            }
        });
        jToolBar1.add(btnSelectBackground);

        btnAddTransparentArea.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/eraser_circle.png"))); // NOI18N
        btnAddTransparentArea.setText(ApplicationInfo._translate("ADD TRANSPARENT AREA"));
        btnAddTransparentArea.setFocusable(false);
        btnAddTransparentArea.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnAddTransparentArea.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnAddTransparentArea.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddTransparentAreaActionPerformed(evt);
            }
        });
        jToolBar1.add(btnAddTransparentArea);

        btnAddWatchFace.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/WFD_Icon_20.png"))); // NOI18N
        btnAddWatchFace.setText(ApplicationInfo._translate("ADD WATCHFACE"));
        btnAddWatchFace.setFocusable(false);
        btnAddWatchFace.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnAddWatchFace.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnAddWatchFace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddWatchFaceActionPerformed(evt);
            }
        });
        jToolBar1.add(btnAddWatchFace);
        jToolBar1.add(jSeparator2);

        btnSavePreview.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/save_image.png"))); // NOI18N
        btnSavePreview.setText(ApplicationInfo._translate("SAVE PREVIEW IMAGE"));
        btnSavePreview.setFocusable(false);
        btnSavePreview.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSavePreview.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSavePreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSavePreviewActionPerformed(evt);
            }
        });
        jToolBar1.add(btnSavePreview);

        btnSaveAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/save_multiple_images.png"))); // NOI18N
        btnSaveAll.setText(ApplicationInfo._translate("SAVE_ALL_PREVIEWS"));
        btnSaveAll.setFocusable(false);
        btnSaveAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveAllActionPerformed(evt);
            }
        });
        jToolBar1.add(btnSaveAll);

        btnClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/close.png"))); // NOI18N
        btnClose.setText(ApplicationInfo._translate("CLOSE"));
        btnClose.setFocusable(false);
        btnClose.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnClose.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        jToolBar1.add(btnClose);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);
        // pack sizes the dialog to the toolbar alone. The constructor later adds the preview panel
        // and replaces this size with setSize.
        pack();
    }//GEN-END:initComponents

    private void btnAddWatchFaceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAddWatchFaceActionPerformed
        previewPanel1.addWatchFace();
    }//GEN-LAST:event_btnAddWatchFaceActionPerformed

    private void btnSelectBackgroundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSelectBackgroundActionPerformed
        // A cancelled chooser returns null and leaves the background unchanged; an IOException
        // while reading the image is only logged.
        File file = ApplicationInfo.chooseFileToOpen(previewPanel1, 1, null);
        if (file != null) {
            try {
                previewPanel1.setBackground(ImageIO.read(file));
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }//GEN-LAST:event_btnSelectBackgroundActionPerformed

    private void btnAddTransparentAreaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAddTransparentAreaActionPerformed
        previewPanel1.addTransparentArea();
    }//GEN-LAST:event_btnAddTransparentAreaActionPerformed

    private void btnSaveTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSaveTemplateActionPerformed
        // Writes the template as UTF-8 text, with a WatchFacePreview element wrapped around
        // whatever the panel writes through the helper. A cancelled chooser writes nothing. Open
        // and encoding failures are only logged, and the finally block closes the writer whenever
        // it was created.
        File output = ApplicationInfo.chooseFileToSave(previewPanel1, 3, null);
        if (output != null) {
            Writer out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(output), "UTF-8"));
                PrintWriter pw;
                pw = new PrintWriter(out);
                pw.println("<WatchFacePreview>");
                previewPanel1.saveToXML(new XMLWriterHelper(pw));
                pw.println("</WatchFacePreview>");
                pw.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }//GEN-LAST:event_btnSaveTemplateActionPerformed

    private void btnLoadTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnLoadTemplateActionPerformed
        // Once a file is chosen, the list is refreshed first, which selects and loads the first
        // template. Next, the chosen file's name is selected if it is listed in the folder. Last,
        // the file itself is loaded, so its contents win even when it lies outside the template
        // folder.
        File file = ApplicationInfo.chooseFileToOpen(previewPanel1, 3, null);
        if(file != null){
            fillTemplates();
            setCurrentTemplate(file);
            loadTemplate(file);
        }
    }//GEN-LAST:event_btnLoadTemplateActionPerformed

    /**
     * Reads the file as UTF-8, asks the reader for element 0 and hands that element to the panel.
     * A missing file or an encoding error is logged before the panel is touched, so the panel
     * keeps its current layout.
     */
    protected void loadTemplate(File file){
        try {
            XMLReaderHelper base = new XMLReaderHelper(new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF8")));
            XMLReaderHelper helper = base.getElementAsXML(0);
            previewPanel1.loadFromXML(helper);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void btnSavePreviewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSavePreviewActionPerformed
        // Suggests defaultFilename plus ".png" as the target; for example, a design opened from
        // "/work/face.xml" proposes "face.png". The image is taken from getPreviewImage at the
        // moment of saving.
        File file = ApplicationInfo.chooseFileToSave(previewPanel1, 4,
                new File(ApplicationInfo.getDefaultFolder(4), defaultFilename + ".png"));
        if (file != null) {
            try {
                ImageIO.write(previewPanel1.getPreviewImage(), "png", file);
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_btnSavePreviewActionPerformed

    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        // Only hides the dialog, whereas closing the window by its frame disposes it, per the
        // default close operation set in initComponents.
        this.setVisible(false);
    }//GEN-LAST:event_btnCloseActionPerformed

    private void btnSaveAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSaveAllActionPerformed
        // Uses the chosen file only as a name stem: the text from its last '.' onward is dropped
        // and "_" + template name + ".png" is appended. "/out/face.png" with templates "Round" and
        // "Square" yields "/out/face_Round.png" and "/out/face_Square.png".
        File file = ApplicationInfo.chooseFileToSave(previewPanel1, 4,
                new File(ApplicationInfo.getDefaultFolder(4), defaultFilename + ".png"));
        if (file != null) {
            try {
                int index = cbTemplates.getSelectedIndex();
                for (int i = 0; i < cbTemplates.getItemCount(); i++) {
                    String templateName = cbTemplates.getItemAt(i);
                    // Selecting the entry fires the combo box listener, which loads that template
                    // into the panel before the image below is taken; without this step every file
                    // would show the same layout.
                    cbTemplates.setSelectedIndex(i);
                    String fname = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf('.'));
                    fname += "_" + templateName + ".png";
                    ImageIO.write(previewPanel1.getPreviewImage(), "png", new File(fname));
                }
                // Restores the earlier selection, which reloads that template; an earlier index of
                // -1 clears the selection and loads nothing.
                cbTemplates.setSelectedIndex(index);
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_btnSaveAllActionPerformed


    private void btnNewTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnNewTemplateActionPerformed
        // Resets the panel's layout; the combo box selection is left as it is.
        previewPanel1.clearTemplate();
    }//GEN-LAST:event_btnNewTemplateActionPerformed

    private void btnSetTimeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSetTimeActionPerformed
        // Keeps the current image so the live updates can be undone. Each data change from the
        // dialog re-renders the watch through panel and pushes the new image into the preview at
        // once. The acceptance check runs after setVisible returns, and it puts the old image back
        // whenever the dialog was not accepted.
        PreviewDataDialog dlg = new PreviewDataDialog(this, true);
        BufferedImage old = watchface;
        dlg.setWatchDataListener(data -> {
            watchface = panel.getWatchPreview(data);
            previewPanel1.setWatchface(watchface);
        });
        dlg.setVisible(true);
        if(!dlg.isAccepted()){
            watchface = old;
            previewPanel1.setWatchface(watchface);
        }
    }//GEN-LAST:event_btnSetTimeActionPerformed

    /**
     * Rebuilds the combo box from the template folder. It lists names ending in .watchpreview in
     * any letter case, sorts them, and shows each without the text from its last '.'. For example,
     * "b.watchpreview" and "A.WATCHPREVIEW" become entries "A" and "b", because uppercase letters
     * sort first.
     */
    private void fillTemplates(){
        File folder = ApplicationInfo.getDefaultFolder(3);
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        if(folder != null){
            String[] names =
                folder.list((File dir, String name) -> {
                    return name.toLowerCase().endsWith(".watchpreview");
                });
            
            // folder.list returns null when the folder is missing or cannot be read, and the model
            // then stays empty.
            if((names != null) && folder.exists()){
                Arrays.sort(names);
                for (String name : names)
                    model.addElement(name.substring(0, name.lastIndexOf('.')));
            }
        }
        
        cbTemplates.setModel(model);
        
        // Selecting the first entry fires the listener and loads that template. An empty folder
        // leaves nothing selected, and the panel is not touched.
        if(model.getSize() > 0)
            cbTemplates.setSelectedIndex(0);
    }
    
    /**
     * Selects the combo entry whose text equals the file name without its extension; a name that
     * is not listed leaves the selection unchanged. Selecting fires the listener, which loads the
     * same-named file from the template folder.
     */
    private void setCurrentTemplate(File file){
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)cbTemplates.getModel();
        String fname = file.getName().substring(0, file.getName().lastIndexOf('.'));
        int index = model.getIndexOf(fname);
        if(index >= 0){
            cbTemplates.setSelectedIndex(index);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddTransparentArea;
    private javax.swing.JButton btnAddWatchFace;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnLoadTemplate;
    private javax.swing.JButton btnNewTemplate;
    private javax.swing.JButton btnSaveAll;
    private javax.swing.JButton btnSavePreview;
    private javax.swing.JButton btnSaveTemplate;
    private javax.swing.JButton btnSelectBackground;
    private javax.swing.JButton btnSetTime;
    /**
     * Entries are template names without an extension; the listener appends ".watchpreview" to
     * rebuild each file name.
     */
    private javax.swing.JComboBox<String> cbTemplates;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
