package org.dramerix.watchfacedesigner.layers.utils;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for writing state to the filesystem. Subclasses provide the
 * output streams for a given "filename"; this class implements the common
 * methods that wrap those streams into UTF-8 print writers.
 * 
 * Subclasses implement closeFilesystem() to close and/or flush the
 * underlying filesystem when the caller is done writing.
 */
public abstract class FilesystemWriter {
    
    private PrintWriter lastPrintWriter = null;
    
    /** Return an output stream where the caller can write the contents of the filename */
    public abstract OutputStream getOutputStreamFor(String filename);

    /** Return an output stream where the caller can write the contents of the filename */
    public abstract OutputStream getOutputStreamFor(File f);
    
    /** Flushes the last print writer handed out, if any. */
    public void closeOutput() {
        if (lastPrintWriter != null) {
            lastPrintWriter.flush();
        }
        lastPrintWriter = null;
    }
    
    /** Get a print writer based on output stream, to print a string */
    public PrintWriter getPrintWriterFor(String name) {
        try {
            lastPrintWriter = new PrintWriter(new OutputStreamWriter(getOutputStreamFor(name), "UTF-8"));
            return lastPrintWriter;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(FilesystemWriter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /** Get a print writer based on output stream, to print a string */
    public PrintWriter getPrintWriterFor(File file) {
        try {
            lastPrintWriter = new PrintWriter(new OutputStreamWriter(getOutputStreamFor(file), "UTF-8"));
            return lastPrintWriter;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(FilesystemWriter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /** Method for the caller to call when done writing to the file system. */
    public abstract void closeFilesystem();
    
}
