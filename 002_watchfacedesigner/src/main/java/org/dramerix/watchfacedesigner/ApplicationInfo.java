/*
 * Central static helper for the designer's desktop UI: per-type file and folder dialogs, a shared
 * colour chooser with a recent-colour panel, a list of missing fonts, the current application mode
 * and translated UI text. The type constants index three parallel arrays (remembered folders,
 * default extensions, file filters), so every dialog reads and updates the same slot for its type.
 * Each approved dialog stores the directory it ended in and writes all remembered folders to user
 * preferences, which the static initializer reads back at startup. Translations load lazily on the
 * first text lookup, preferring a properties file beside the jar over the bundled resource.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.dramerix.watchfacedesigner.properties.ApplicationMode;

public class ApplicationInfo {

    public static final String version = "0.10.2";
    public static final int internalVersion = 31;
    public final static String buildDate = "2018/01/10";    

    /**
     * Type codes used as indexes into folders, extensions and filters, which all have seven slots,
     * so a new type needs a slot in each array.
     */
    public final static int WFD = 0;
    public final static int IMAGE = 1;
    public final static int CLOCKSKIN = 2;
    public final static int PREVIEW_TEMPLATE = 3;
    public final static int PREVIEW_IMAGE = 4;
    public final static int WATCHMAKER = 5;
    public final static int ANIMATED_IMAGE = 6;

    /**
     * Persisted and restored together with the per-type folders under its own preference key.
     */
    public static File lastFolder;
    public static String[] donators = {
        "Sam the ByteRunner",
        "Carlos Exemplo",
        "pixelsmith",
        "tide2077",
        "quietriver",
        "Professor Nimbus",
        "Rui Ficticio",
        "Lucien Fauxnom",
        "Vantorelli",
        "sam Nord Peintre",
        "brightkite"
    };

    /**
     * Last directory used per type, or null when none has been remembered yet.
     */
    private static File[] folders = new File[7];
    /**
     * Suffix appended on save when the chosen name lacks it; the empty entries for CLOCKSKIN and
     * WATCHMAKER mean names of those types are kept unchanged.
     */
    private static String[] extensions = {".xml", ".png", "", ".watchpreview", ".png", "", ".gif"};
    /**
     * Slots 2 and 5 are never filled, so the save and folder dialogs skip the filter for those
     * types.
     */
    private static FileFilter[] filters = new FileFilter[7];
     /**
      * A single chooser instance is reused by every chooseColor call, so the last colour and the
      * history panel carry over between dialogs.
      */
     private static JColorChooser jcc = new JColorChooser();
     private static ColorHistoryChooserPanel colorHistoryChooserPanel;
    private static List<String> missingFonts = new ArrayList<>();
    
    private static ApplicationMode currentMode = ApplicationMode.ClockSkin;
    /**
     * Shared 1x1 transparent image returned to every caller instead of a new one.
     */
    private static final BufferedImage EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private static ResourceBundle bundle = null;
    private static Properties properties = null;
    
 static {
        filters[0] = new FileNameExtensionFilter(_translate("WATCHFACE DESIGNER FILES"), "xml");
        filters[1] = new FileNameExtensionFilter(_translate("IMAGE FILES"), "png", "jpg", "jpeg");
        filters[3] = new FileNameExtensionFilter(_translate("WATCH PREVIEW TEMPLATES"), "watchpreview");
        filters[4] = new FileNameExtensionFilter(_translate("IMAGE FILES"), "png", "jpg", "jpeg");
        filters[6] = new FileNameExtensionFilter(_translate("GIF FILES"), "gif");
        restoreProperties();
        colorHistoryChooserPanel = new ColorHistoryChooserPanel();
        jcc.addChooserPanel(colorHistoryChooserPanel);
  }

    /**
     * Shows a modal open dialog limited to the type's filter, starting in the remembered folder;
     * returns the chosen file or null on cancel.
     */
    public static File chooseFileToOpen(Component frame, int type, File file) {
        File folder = folders[type];
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.addChoosableFileFilter(filters[type]);
        // Image types get a side panel that previews each selected file scaled to fit 250 pixels.
        if (type == IMAGE || type == PREVIEW_IMAGE) {
            int size = 250;
            JLabel preview = new JLabel();
            preview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            // Five extra pixels leave room for the etched border around a full-size preview.
            Dimension previewSize = new Dimension(size + 5, size + 5);
            preview.setMinimumSize(previewSize);
            preview.setMaximumSize(previewSize);
            preview.setPreferredSize(previewSize);
            jfc.setAccessory(preview);
            jfc.addPropertyChangeListener(
                    JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
                    (PropertyChangeEvent event) -> {
                        // A null icon from scaleImage clears the preview when the selection is not
                        // a supported image.
                        preview.setIcon(scaleImage ((File) event.getNewValue(), size, size));
                    });
        }
        if (folder != null) {
            jfc.setCurrentDirectory(folder);
        }
        if (file != null) {
            jfc.setSelectedFile(file);
        }
        if (jfc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            // Remembering the directory before saving preferences makes the next dialog of this
            // type reopen here, even across restarts.
            folders[type] = jfc.getCurrentDirectory();
            saveProperties();
            return jfc.getSelectedFile();
        }
        return null;
    }

    /**
     * Shows a save dialog and returns the target file, adding the type's extension when needed, or
     * null on cancel.
     */
    public static File chooseFileToSave(Component frame, int type, File file) {
       File folder = folders[type];
        JFileChooser jfc = new JFileChooser();
        if (filters[type] != null) {
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.addChoosableFileFilter(filters[type]);
        }
        if (folder != null) {
            jfc.setCurrentDirectory(folder);
        }
        if (file != null) {
            jfc.setSelectedFile(file);
        }
        if (jfc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            folders[type] = jfc.getCurrentDirectory();
            File saveFile = jfc.getSelectedFile();
            // Existing files and names already ending in the extension in all lower or all upper
            // case are kept; otherwise "face" becomes "face.xml" for WFD. Mixed case such as
            // ".Xml" still gets the suffix appended.
            if (saveFile.exists() || saveFile.getName().endsWith(extensions[type].toLowerCase())||saveFile.getName().endsWith(extensions[type].toUpperCase())) {
                file = saveFile;
            } else {
                file = new File(saveFile.getAbsolutePath() + extensions[type]);
            }
            folders[type] = jfc.getCurrentDirectory();
            saveProperties();
            return file;
        }
        return null;
    }

    /**
     * Picks a folder to save into; when a file is given, a folder named after it without its
     * extension is created and preselected, and removed again on cancel.
     */
    public static File chooseFolderToSave(Component frame, int type, File file) {
        File selectedFile = null;
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        boolean created = false;
        if (file != null) {
            // Cuts the path at its last dot, so "/work/face.xml" becomes "/work/face".
            file = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf('.')));
            if (!file.exists()) {
                if (file.mkdir()) {
                    // Recorded so a cancel only removes a folder this call made, never one that
                    // already existed.
                    created = true;
                }
            }
        }
        if (filters[type] != null) {
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.addChoosableFileFilter(filters[type]);
        }
        File folder = folders[type];
        if (folder != null) {
            jfc.setCurrentDirectory(folder);
        }
        if (file != null) {
            jfc.setSelectedFile(file);
        }
        if (jfc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            selectedFile = jfc.getSelectedFile();
            // mkdirs also creates any missing parent folders of a typed path.
            if (!selectedFile.exists()) {
                selectedFile.mkdirs();
            }
            folders[type] = jfc.getCurrentDirectory();
            saveProperties();
        }else{
            if(created){
                file.delete();
            }
        }
        return selectedFile;
    }

    /**
     * Opens a directory-only dialog starting in the remembered folder for the type; returns the
     * chosen folder or null on cancel.
     */
    public static File chooseFolderToOpen(Component frame, int type) {
        File selectedFile = null;
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        boolean created = false;
        if (filters[type] != null) {
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.addChoosableFileFilter(filters[type]);
        }
        File folder = folders[type];
        if (folder != null) {
            jfc.setCurrentDirectory(folder);
        }
       if (jfc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            selectedFile = jfc.getSelectedFile();
            folders[type] = jfc.getCurrentDirectory();
            saveProperties();
        }
        return selectedFile;
    }

    public static File getDefaultFolder(int type) {
        return folders[type];
    }    
    
    /**
     * Set by the dialog's OK listener; shared static state, so chooseColor relies on being called
     * from one thread at a time.
     */
    private static boolean colorSelected = false;
    /**
     * Returns the colour picked with OK, or null when the dialog is cancelled or closed; a null
     * initial colour keeps the chooser's previous colour.
     */
    public static Color chooseColor(JComponent parent, Color initialColor) {
        if(initialColor != null){
            jcc.setColor(initialColor);
        }
        JDialog cc = JColorChooser.createDialog(parent, _translate("CHOOSE COLOR"), true, jcc, (ActionEvent e) -> {
            colorSelected = true;
            }, (ActionEvent e) -> {
                colorSelected = false;
        });
        // Reset just before showing, because the flag keeps the previous call's result and closing
        // the window fires neither listener.
        colorSelected = false;
        // The dialog is modal, so this blocks until the user closes it.
        cc.setVisible(true);
        if (colorSelected) {
            colorHistoryChooserPanel.addRecentColor(jcc.getColor());
            return jcc.getColor();
        }
        return null;
    }

    /**
     * Writes "lastFolder" and "folder0" to "folder6"; null folders are stored as empty strings,
     * which restoreProperties turns back into null. A failed flush is only logged.
     */
    private static void saveProperties() {
        Preferences prefs = Preferences.userNodeForPackage(ApplicationInfo.class);
        prefs.put("lastFolder", lastFolder == null ? "" : lastFolder.getAbsolutePath());
        for (int i = 0; i < folders.length; i++) {
            prefs.put("folder" + i, folders[i] == null ? "" : folders[i].getAbsolutePath());
        }
        try {
            prefs.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(ApplicationInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    private static void restoreProperties() {
        Preferences prefs = Preferences.userNodeForPackage(ApplicationInfo.class);
        String lf = prefs.get("lastFolder", "");
        if (lf.length() == 0) {
            lastFolder = null;
        } else {
            lastFolder = new File(lf);
        }
        for (int i = 0; i < folders.length; i++) {
            String folder = prefs.get("folder" + i, "");
            if (folder.length() == 0) {
                folders[i] = null;
            } else {
                folders[i] = new File(folder);
            }
        }
    }

    /**
     * Keeps each font name once, in first-reported order.
     */
    public static void addMissingFont(String missingFont){
        if(!missingFonts.contains(missingFont)){
            missingFonts.add(missingFont);
        }
    }
    
    public static void clearMissingFonts(){
        missingFonts.clear();
    }
        
    /**
     * Read-only view: callers cannot modify it, but it reflects later additions and clears.
     */
    public static List<String> getMissingFonts(){
        return Collections.unmodifiableList(missingFonts);
    }

    /**
     * Builds a preview icon no larger than the given box, keeping the aspect ratio, or returns
     * null for null, non-image or unreadable files.
     */
    private static Icon scaleImage(File selectedImage, int desiredWidth, int desiredHeight) {
        if (selectedImage == null) {
            return null;
        }
        String fn = selectedImage.getAbsolutePath();
        if (fn == null || (!fn.toLowerCase().endsWith(".jpg") && !fn.toLowerCase().endsWith(".jpeg") &&  !fn.toLowerCase().endsWith(".gif") && !fn.toLowerCase().endsWith(".png"))) {
            return null;
        }
        try {
            Image img = ImageIO.read(selectedImage);
            int width = img.getWidth(null);
            int height = img.getHeight(null);
            double ratio = 1.0;
            //if image is bigger than max size, recompute max size to fix proportion and scale image otherwise do nothing
            if (width > desiredWidth || height > desiredHeight) {
                // The longer side is fitted to the box: 1000x500 into 250x250 gives ratio 0.25 and
                // 250x125, while 500x1000 gives 125x250. Images already within the box are left at
                // their own size.
                if (width >= height) {
                    ratio = (double) desiredWidth / width;
                    width = desiredWidth;
                    height = (int) (height * ratio);
                } else {
                    ratio = (double) desiredHeight / height;
                    height = desiredHeight;
                    width = (int) (width * ratio);
                }
                img = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
            }
            return new ImageIcon(img);
        } catch (IOException ex) {
           return null;
        }
    }

    public static ApplicationMode getApplicationMode() {
        return currentMode;
    }

    public static void setApplicationMode(ApplicationMode mode) {
        currentMode = mode;
    }

    public static BufferedImage getEmptyImage() {
        return EMPTY_IMAGE;
    }

    /**
     * Translates the key, then replaces "{0}", "{1}" and so on with the matching parameter's
     * toString; a null parameter throws.
     */
    public static String _translate(String key, Object... parameters) {
        String res = _translate(key);
        for (int i=0; i<parameters.length; i++) {
            res = res.replace("{" + i + "}", parameters[i].toString());
        }
        return res;
    }
    
    /**
     * Per key, an external translations file overrides the bundled resource; with neither loaded
     * the result is an empty string. The load is attempted while both sources are null, so a total
     * failure is retried on every call.
     */
    public static String _translate(String key) {
        if(bundle == null && properties == null ){
            try {
                // Location of the running jar or class folder; its parent directory is where the
                // translations folder is looked for.
                File jarPath = new File(ApplicationInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath());
                String propertiesPath = jarPath.getParentFile().getAbsolutePath();
                if(!propertiesPath.endsWith("/")){
                    propertiesPath += "/";
                }
                try {
                    // The location comes from a URL, so escapes such as "%20" are decoded back
                    // into file-system characters.
                    propertiesPath = URLDecoder.decode(propertiesPath, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                }
                String path = findLocaleTranslation(propertiesPath + "translations/translations");
                if(path != null){
                    Properties prop = new Properties();
                    File file = new File(path);
                    prop.load(new FileInputStream(file));
                    properties = prop;
                    System.out.println("Properties loaded");
                }
            } catch (Exception e) {
            }finally{
                try{
                // Always attempted, even after the external file loaded, so keys missing from that
                // file still resolve; getString throws when the bundle lacks the key.
                bundle = ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations");
                }catch(Exception ex){
                }
            }
        }
        if(properties != null && properties.containsKey(key)){
            return properties.getProperty(key);
        }else if(bundle != null) {
            return bundle.getString(key);
        }else{
            return "";
        }
    }

    /**
     * Returns the path of the most specific existing translation file for the default locale, or
     * null if none exists.
     */
    private static String findLocaleTranslation(String baseFile) {
      Locale locale = Locale.getDefault();
      // For locale pt_BR with no script the candidates are "_pt_BR_", "_pt_BR", "_pt" and "", so
      // translations_pt_BR.properties wins over translations_pt.properties and the plain
      // translations.properties.
      String[] order = {  "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getScript(),  
                                "_" + locale.getLanguage() + "_" + locale.getCountry(), 
                                "_" + locale.getLanguage(), 
                                ""};
      for(String test : order){
        System.out.print("Searching for " + baseFile + test + ".properties...");
        File file = new File(baseFile + test + ".properties");
        if(file.exists()){
            System.out.println(" found!");
            return baseFile + test + ".properties";
        }
        System.out.println(" not found.");
      }
      return null;
    }
}
