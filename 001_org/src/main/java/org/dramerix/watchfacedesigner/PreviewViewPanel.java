/*
 * Hosts a preview editor that places the rendered watch face onto templates and exports the result
 * as PNG images or an animated GIF. A top strip of two toolbars drives a PreviewPanel that does
 * the compositing, while the combo box lists template files from a default folder and loads
 * whichever one is selected. The fields watchface and data hold the currently shown face and the
 * time it was rendered for; time changes re-render through the WatchPanel and are rolled back when
 * cancelled or when a GIF export finishes. Exports are built from PreviewPanel.getPreviewImage, so
 * the selected template and face must be set before it is called.
 */
package org.dramerix.watchfacedesigner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;

import org.dramerix.watchfacedesigner.dialogs.GifDurationDialog;
import org.dramerix.watchfacedesigner.dialogs.PreviewDataDialog;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;

public class PreviewViewPanel extends javax.swing.JPanel {
    /**
     * Image currently handed to previewPanel1; swapped while the time dialog is open or a GIF is
     * encoded, then restored.
     */
    private BufferedImage watchface;
    private PreviewPanel previewPanel1;
    private String defaultFilename;
    /**
     * Renders a watch face image for a given WatchData; used for each time change and for each GIF
     * frame.
     */
    private WatchPanel panel;
    /**
     * Time values the current watchface was rendered with; also the starting values offered by the
     * time and GIF dialogs.
     */
    private WatchData data;

    /**
     * Creates new form PreviewViewPanel
     */
    public PreviewViewPanel(WatchData data, BufferedImage watchface,WatchPanel panel, String defaultFilename) {
        this.watchface = watchface;
        this.panel = panel;
        this.data = data;
        // initComponents must run first so cbTemplates exists before the listener below is
        // attached to it.
        initComponents();
        previewPanel1 = new PreviewPanel(watchface);
        add(previewPanel1,BorderLayout.CENTER);
        
        // Registered before fillTemplates so that the selection fillTemplates makes can reach this
        // listener and load that template. Any later setSelectedIndex call, including those in
        // btnSaveAllActionPerformed, reloads a template file through here.
        cbTemplates.addActionListener(e ->{
            // An index of -1 means the selection was cleared, so there is no name to build a file
            // from.
            if(cbTemplates.getSelectedIndex() >= 0){
                // Rebuilds the file name by appending the extension that fillTemplates stripped,
                // e.g. item "round" becomes "round.watchpreview" in the template folder.
                String fileName = (String)cbTemplates.getSelectedItem()+".watchpreview";
                loadTemplate(new File(ApplicationInfo.getDefaultFolder(3),fileName));
            }
        });
        
        fillTemplates();
        this.defaultFilename = defaultFilename;
        
        // The base name is used only to suggest export file names such as name.png and name.gif.
        if(defaultFilename == null) this.defaultFilename = ApplicationInfo._translate("UNNAMEDDESIGN");
        else{
            // The tests read the parameter, but the cuts are applied to the field, so the steps
            // chain. For example, "/home/u/designs/sport.xml" loses ".xml" and then everything up
            // to the last "/", leaving "sport". A name containing "/" is cut at the last "/" only,
            // and the backslash case is not applied.
            if(defaultFilename.endsWith(".xml"))
                this.defaultFilename = this.defaultFilename.substring(0,this.defaultFilename.lastIndexOf('.'));
            if(defaultFilename.contains("/")) this.defaultFilename = this.defaultFilename.substring(this.defaultFilename.lastIndexOf("/")+1);
            else if(defaultFilename.contains("\\")) this.defaultFilename = this.defaultFilename.substring(this.defaultFilename.lastIndexOf("\\")+1);
        }
        
        addComponentListener(new ComponentListener(){
            @Override
            public void componentResized(ComponentEvent e) {
                // When the panel is narrower than both toolbars together, the FlowLayout in
                // topPanel wraps jToolBar2 onto a second row, so the strip needs the sum of both
                // heights. Example: toolbars 600 and 300 wide and 60 and 55 high; at 800 wide the
                // height becomes 115, and at 1000 wide it becomes 60.
                if(PreviewViewPanel.this.getWidth() < PreviewViewPanel.this.jToolBar1.getWidth()+PreviewViewPanel.this.jToolBar2.getWidth())
                    PreviewViewPanel.this.topPanel.setPreferredSize(new Dimension(1,PreviewViewPanel.this.jToolBar1.getHeight()+PreviewViewPanel.this.jToolBar2.getHeight()));
                else PreviewViewPanel.this.topPanel.setPreferredSize(new Dimension(1, 
                        Math.max(PreviewViewPanel.this.jToolBar1.getHeight(),PreviewViewPanel.this.jToolBar2.getHeight())));
                // The preferred size changes after layout has already happened, so the panel is
                // invalidated and laid out again for the new strip height to show.
                PreviewViewPanel.this.invalidate();
                PreviewViewPanel.this.validate();
                PreviewViewPanel.this.repaint();
            }
            @Override
            public void componentMoved(ComponentEvent e) {}

            @Override
            public void componentShown(ComponentEvent e) {}

            @Override
            public void componentHidden(ComponentEvent e) {}
        });
    }
    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Template and view controls go into jToolBar1 and the three export buttons into
        // jToolBar2, so the two toolbars can wrap independently in topPanel.
        topPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jToolBar2 = new javax.swing.JToolBar();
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
        btnSaveGif = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        jLabel2.setText(ApplicationInfo._translate("SELECT TEMPLATE:")); // NOI18N
        jToolBar1.add(jLabel2);
        jToolBar1.add(cbTemplates);
        jToolBar1.add(jSeparator3);

        btnNewTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/1.png"))); // NOI18N
        btnNewTemplate.setText(ApplicationInfo._translate("NEW")); // NOI18N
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
        btnLoadTemplate.setText(ApplicationInfo._translate("LOAD")); // NOI18N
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
        btnSaveTemplate.setText(ApplicationInfo._translate("SAVE")); // NOI18N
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
        btnSetTime.setText(ApplicationInfo._translate("SET TIME")); // NOI18N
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
        btnSelectBackground.setText(ApplicationInfo._translate("SELECT BACKGROUND IMAGE")); // NOI18N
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
        btnAddTransparentArea.setText(ApplicationInfo._translate("ADD TRANSPARENT AREA")); // NOI18N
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
        btnAddWatchFace.setText(ApplicationInfo._translate("ADD WATCHFACE")); // NOI18N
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
        btnSavePreview.setText(ApplicationInfo._translate("SAVE PREVIEW IMAGE")); // NOI18N
        btnSavePreview.setFocusable(false);
        btnSavePreview.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSavePreview.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSavePreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSavePreviewActionPerformed(evt);
            }
        });
        jToolBar2.add(btnSavePreview);

        btnSaveAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/save_multiple_images.png"))); // NOI18N
        btnSaveAll.setText(ApplicationInfo._translate("SAVE_ALL_PREVIEWS")); // NOI18N
        btnSaveAll.setFocusable(false);
        btnSaveAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveAllActionPerformed(evt);
            }
        });
        jToolBar2.add(btnSaveAll);

        btnSaveGif.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/save_gif.png"))); // NOI18N
        btnSaveGif.setText(ApplicationInfo._translate("SAVE_PREVIEW_GIF")); // NOI18N
        btnSaveGif.setFocusable(false);
        btnSaveGif.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveGif.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveGif.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveGifActionPerformed(evt);
            }
        });
        jToolBar2.add(btnSaveGif);

        // Borders are removed and the FlowLayout below has zero gaps, so the toolbar widths summed
        // in componentResized match the space they actually take.
        jToolBar1.setBorder(null);
        jToolBar2.setBorder(null);

        topPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(jToolBar1);
        topPanel.add(jToolBar2);

        add(topPanel, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void btnNewTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewTemplateActionPerformed
        // Only resets the composition in previewPanel1; the combo box selection stays as it is.
        previewPanel1.clearTemplate();
    }//GEN-LAST:event_btnNewTemplateActionPerformed

    private void btnLoadTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLoadTemplateActionPerformed
        File file = ApplicationInfo.chooseFileToOpen(previewPanel1, 3, null);
        if(file != null){
            // The list is refreshed first, so a template newly placed in the folder can be found
            // by setCurrentTemplate.
            fillTemplates();
            // Selecting a matching name fires the combo listener, which loads the same-named file
            // from the template folder. loadTemplate runs afterwards, so the file the user
            // actually picked is the one that ends up loaded. If no name matches, the selection is
            // unchanged.
            setCurrentTemplate(file);
            loadTemplate(file);
        }
    }//GEN-LAST:event_btnLoadTemplateActionPerformed

    private void btnSaveTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveTemplateActionPerformed
        File output = ApplicationInfo.chooseFileToSave(previewPanel1, 3, null);
        if (output == null) return;
        Writer out = null;
        try {
            // Written as UTF-8, which is the encoding loadTemplate reads with.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"));
            PrintWriter pw = new PrintWriter(out);
            // previewPanel1 writes its own elements, and this wrapper element encloses them;
            // loadTemplate passes element 0 of the parsed file back to previewPanel1.loadFromXML.
            pw.println("<WatchFacePreview>");
            previewPanel1.saveToXML(new XMLWriterHelper(pw));
            pw.println("</WatchFacePreview>");
            // PrintWriter does not throw IOException on write errors, so a failed write here is
            // not logged. Closing pw also closes out; the close in finally covers the paths where
            // pw was never created.
            pw.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }//GEN-LAST:event_btnSaveTemplateActionPerformed

    private void btnSetTimeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSetTimeActionPerformed
        // Walks up to the top-level container, but only prints it; the dialog below is created
        // with a null owner. The loop requires this panel to be inside a container, because
        // getParent must not return null on the first step.
        Container container = getParent();
        while(container.getParent() != null) container = container.getParent();
        System.out.println(container);
        PreviewDataDialog dlg = new PreviewDataDialog((Frame)null, true, data);
        // Snapshots taken so the live updates made by the listener can be undone if the dialog is
        // cancelled.
        final BufferedImage old = watchface;
        final WatchData oldData = data;
        // The lambda parameter data shadows the field, so the field is written through
        // PreviewViewPanel.this. Each change in the dialog re-renders the face and shows it
        // immediately.
        dlg.setWatchDataListener(data -> {
            watchface = panel.getWatchPreview(data);
            previewPanel1.setWatchface(watchface);
            PreviewViewPanel.this.data = data;
        });
        // The check below relies on setVisible blocking until the dialog closes; the true passed
        // to the constructor goes with that.
        dlg.setVisible(true);
        if(!dlg.isAccepted()){
            watchface = old;
            previewPanel1.setWatchface(watchface);
            data = oldData;
        }
    }//GEN-LAST:event_btnSetTimeActionPerformed

    private void btnSelectBackgroundActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelectBackgroundActionPerformed
        // The chooser index passed here differs from the template chooser index; the chosen image
        // replaces the preview background.
        File file = ApplicationInfo.chooseFileToOpen(previewPanel1, 1, null);
        if(file != null) try {
            previewPanel1.setBackground(ImageIO.read(file));
        } catch (IOException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_btnSelectBackgroundActionPerformed

    private void btnAddTransparentAreaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddTransparentAreaActionPerformed
        previewPanel1.addTransparentArea();
    }//GEN-LAST:event_btnAddTransparentAreaActionPerformed

    private void btnAddWatchFaceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddWatchFaceActionPerformed
        previewPanel1.addWatchFace();
    }//GEN-LAST:event_btnAddWatchFaceActionPerformed

    private void btnSavePreviewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSavePreviewActionPerformed
        // Suggests defaultFilename.png in the default export folder; the user may pick another
        // name.
        File file = ApplicationInfo.chooseFileToSave(previewPanel1, 4, 
                new File(ApplicationInfo.getDefaultFolder(4),defaultFilename+".png"));
        if(file != null){
            try {
                ImageIO.write(previewPanel1.getPreviewImage(), "png", file);
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_btnSavePreviewActionPerformed

    private void btnSaveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveAllActionPerformed
        File file = ApplicationInfo.chooseFileToSave(previewPanel1, 4, 
                new File(ApplicationInfo.getDefaultFolder(4),defaultFilename+".png"));
        if(file != null){
            try {
                // The current index is saved so the user's template can be reselected after the
                // loop cycles through the others.
                int index = cbTemplates.getSelectedIndex();
                for(int i = 0; i < cbTemplates.getItemCount(); i++){
                    String templateName = cbTemplates.getItemAt(i);
                    // Selecting each index fires the combo listener, which loads that template
                    // into previewPanel1 before the image is taken.
                    cbTemplates.setSelectedIndex(i);
                    // The chosen name loses its extension and gains the template name. For
                    // example, choosing /out/sport.png with templates "round" and "square" writes
                    // /out/sport_round.png and /out/sport_square.png; /out/sport.png itself is not
                    // written.
                    String fname = file.getAbsolutePath().substring(0,file.getAbsolutePath().lastIndexOf('.'));
                    fname += "_"+templateName+".png";
                    ImageIO.write(previewPanel1.getPreviewImage(), "png", new File(fname));
                }
                // Reselecting also reloads that template. With an empty list, index is -1, the
                // loop does not run, and the listener ignores the -1.
                cbTemplates.setSelectedIndex(index);
            } catch (IOException ex) {
                Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_btnSaveAllActionPerformed

    private void btnSaveGifActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveGifActionPerformed
        // Restored after encoding. The loop below works on a copy, so this value only needs to be
        // put back into the field.
        final WatchData oldData = data;
        GifDurationDialog gdd = new GifDurationDialog(data);
        gdd.setVisible(true);
        if (gdd.isAccepted()) {
            // The chooser index passed here differs from the folder index used for the suggested
            // name.
            File file = ApplicationInfo.chooseFileToSave(this, 6, new File(ApplicationInfo.getDefaultFolder(4), defaultFilename + ".gif"));
            if (file != null) {
                final BufferedImage old = watchface;
                // A local copy that shadows the field, so stepping the clock per frame does not
                // change the WatchData the panel holds.
                WatchData data = gdd.getStartTime().copy();
                // Frame delay in whole milliseconds, rounded down. At 30 frames per second step is
                // 1000 / 30 = 33, so a 2-second GIF has 60 frames and advances the clock by 60 ×
                // 33 = 1980 ms in total.
                int step = 1000 / gdd.getFramesPerSecond();
                int duration = gdd.getDuration();
                // GregorianCalendar months start at 0, so the WatchData month is reduced by one.
                // The calendar handles carries into seconds, minutes, days and so on as
                // milliseconds are added.
                Calendar calendar = new GregorianCalendar(data.getYear(), data.getMonth() - 1, data.getDay(), data.getHour24(), data.getMinute(), data.getSecond());
                int numFrames = duration * gdd.getFramesPerSecond();
                AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                encoder.start(file.getAbsolutePath());
                encoder.setDelay(step);
                // For AnimatedGifEncoder, a repeat count of 0 means the animation loops without
                // end.
                encoder.setRepeat(0);
                // Each frame renders the face for the current time, composes it on the template,
                // and only then advances the calendar. The first frame therefore shows the chosen
                // start time exactly.
                for (int i = 0; i < numFrames; i++) {
                    BufferedImage watchPreview = panel.getWatchPreview(data);
                    previewPanel1.setWatchface(watchPreview);
                    encoder.addFrame(previewPanel1.getPreviewImage());
                    calendar.add(Calendar.MILLISECOND, step);
                    // Copies the advanced calendar back into the local WatchData so the next
                    // getWatchPreview call sees the new time.
                    data.updateData(calendar);
                }
                encoder.finish();
                // The loop left the last rendered frame in previewPanel1, so the face shown before
                // the export is put back.
                watchface = old;
                this.data = oldData;
                previewPanel1.setWatchface(old);
            }
        }
    }//GEN-LAST:event_btnSaveGifActionPerformed

    /**
     * Shared by the combo listener and the Load button. Errors are only logged, and previewPanel1
     * then receives nothing.
     */
    protected void loadTemplate(File file){
        try {
            XMLReaderHelper base = new XMLReaderHelper(new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8")));
            // Element 0 of the parsed file is the part handed to the preview; files saved by
            // btnSaveTemplateActionPerformed wrap their content in a single WatchFacePreview
            // element.
            XMLReaderHelper helper = base.getElementAsXML(0);
            previewPanel1.loadFromXML(helper);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PreviewBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the combo list from the template folder. Replacing the model discards the previous
     * selection.
     */
    private void fillTemplates() {
        File folder = ApplicationInfo.getDefaultFolder(3);
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        if(folder != null){
            // Matching ignores case, so "Round.WatchPreview" is listed as "Round".
            String[] names = folder.list((file, string) -> {
                return string.toLowerCase().endsWith(".watchpreview");
            });
            // File.list returns null when the folder cannot be listed, for example when it is not
            // a directory, which leaves the list empty.
            if(names != null && folder.exists()){
                // Sorted so the combo order, the first template auto-selected below, and the file
                // order in btnSaveAllActionPerformed are all by name.
                Arrays.sort(names);
                for (String name : names) {
                    // Only the text before the last dot is shown; the combo listener adds the
                    // extension back.
                    model.addElement(name.substring(0,name.lastIndexOf('.')));
                }
            }
        }
        cbTemplates.setModel(model);
        // Selecting the first entry loads it through the combo listener, so a template is shown as
        // soon as the panel opens, if any exist.
        if(model.getSize() > 0) cbTemplates.setSelectedIndex(0);
    }

    private void setCurrentTemplate(File file) {
        // The cast holds because fillTemplates always installs a DefaultComboBoxModel.
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)cbTemplates.getModel();
        // Matched by name without the extension, so only the file name counts. A file from another
        // folder with the same name selects the folder's entry.
        String fname = file.getName().substring(0,file.getName().lastIndexOf('.'));
        int index = model.getIndexOf(fname);
        if(index >= 0) cbTemplates.setSelectedIndex(index);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddTransparentArea;
    private javax.swing.JButton btnAddWatchFace;
    private javax.swing.JButton btnLoadTemplate;
    private javax.swing.JButton btnNewTemplate;
    private javax.swing.JButton btnSaveAll;
    private javax.swing.JButton btnSaveGif;
    private javax.swing.JButton btnSavePreview;
    private javax.swing.JButton btnSaveTemplate;
    private javax.swing.JButton btnSelectBackground;
    private javax.swing.JButton btnSetTime;
    private javax.swing.JComboBox<String> cbTemplates;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables

    public int getSelectedTemplate() {
        // Returns -1 when nothing is selected or the list is empty.
        return cbTemplates.getSelectedIndex();
    }

    public void setSelectedTemplate(int index) {
        // Only the upper bound is checked here. Selecting fires the combo listener and loads that
        // template, while an index equal to or above the item count is ignored.
        if(index < cbTemplates.getItemCount()) cbTemplates.setSelectedIndex(index);
    }
}
