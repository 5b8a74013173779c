/*
 * Edits a file path held as a string. A button shows the current path, or a translated SELECT
 * prompt when none is set, and pressing it asks the supplier for a file and stores that file's
 * absolute path. An optional RELOAD button sends the unchanged path to listeners again. Both
 * buttons exist only after createComponent, and updateUI relies on them.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Dimension;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class FileProperty extends AbstractProperty<String> {
    
    private JButton lbl;
    private Supplier<File> fileSupplier;
    private boolean allowReload;
    private JButton reload;
    
    public FileProperty(final String name, final int priority, final boolean allowReload, final Supplier<File> fileSupplier, final String currentFile, final PropertyListener<String> list) {
        super(name, priority, currentFile, list);
        this.fileSupplier = fileSupplier;
        this.allowReload = allowReload;
    }
    
    public FileProperty(final String name, final int priority, final Supplier<File> fileSupplier, final String currentFile, final PropertyListener<String> list) {
        this(name, priority, false, fileSupplier, currentFile, list);
    }
    
    @Override
    public JComponent createComponent() {
        this.lbl = new JButton((this.value == null || this.value.length() == 0) ? ApplicationInfo._translate("SELECT") : this.value);
        this.lbl.addActionListener(e -> {
            // A null from the supplier leaves the stored path unchanged.
            final File file = this.fileSupplier.get();
            if (file != null) {
                this.setValue(file.getAbsolutePath());
            }
        });
        // Built even when allowReload is false, because updateUI always sets its enabled state.
        this.reload = new JButton(ApplicationInfo._translate("RELOAD"));
        // Fixes the button's minimum and preferred width at 100 pixels.
        this.reload.setMinimumSize(new Dimension(100, 0));
        this.reload.setPreferredSize(new Dimension(100, 0));
        this.reload.setEnabled(this.value != null && this.value.length() > 0);
        // Notifies listeners with the current path without changing it. A null or empty path sends
        // nothing.
        this.reload.addActionListener(a -> {
            if (this.value != null && this.value.length() > 0) {
                this.broadcastChange();
            }
        });
        if (this.allowReload) {
            return this.createBasePanel(this.lbl, this.reload);
        }
        return this.createBasePanel(this.lbl);
    }
    
    @Override
    protected void updateUI() {
        this.lbl.setText(this.value);
        this.reload.setEnabled(this.value != null && this.value.length() > 0);
    }
}
