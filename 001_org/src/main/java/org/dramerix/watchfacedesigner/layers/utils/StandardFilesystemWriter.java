/*
 * Writes named outputs as files under one root folder, creating missing parent directories on
 * demand. Only the stream opened most recently is remembered, so closeOutput closes that one
 * alone.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardFilesystemWriter extends FilesystemWriter {

    private File folder;
    private OutputStream lastStream;

    public StandardFilesystemWriter(File folder) {
        this.folder = folder;
    }

    @Override
    public OutputStream getOutputStreamFor(String name) {
        // Absolute paths inside the root are cut back to their remainder, so "/out/a/b.png" with
        // root "/out" becomes "/a/b.png" and resolves under the root again.
        if (name.startsWith(this.folder.getAbsolutePath())) {
            name = name.substring(this.folder.getAbsolutePath().length());
        }
        File file = new File(folder, name);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            lastStream = new FileOutputStream(file);
            return lastStream;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(StandardFilesystemWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public OutputStream getOutputStreamFor(File file) {
        return getOutputStreamFor(file.getAbsolutePath());
    }

    @Override
    public void closeOutput() {
        // The superclass is closed before the tracked file stream.
        super.closeOutput();
        try {
            if (lastStream != null) {
                lastStream.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(StandardFilesystemWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void closeFilesystem() {
    }
}
