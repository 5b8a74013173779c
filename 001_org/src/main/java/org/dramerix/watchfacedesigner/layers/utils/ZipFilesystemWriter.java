/*
 * Sends files into one ZIP archive instead of a directory tree, behind the FilesystemWriter
 * contract. A caller asks getOutputStreamFor for each file by path. The path is made relative to
 * the base folder, converted to '/' separators, and preceded by directory entries for its missing
 * parents. The call then returns the single shared ZipOutputStream positioned at the new entry.
 * closeOutput ends the current entry, and closeFilesystem must be called last to finish the
 * archive.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFilesystemWriter extends FilesystemWriter {

    /**
     * One stream holds every entry; only one entry is open at a time, so callers must finish
     * writing a file before asking for the next.
     */
    private ZipOutputStream zipOS;

    private File folder;
    
    /**
     * Directory entry names already written, each ending in '/', so that each folder entry goes
     * into the archive only once.
     */
    private List<String> existingFolders;
    
    public ZipFilesystemWriter( File folder, String zipFileName ) throws FileNotFoundException {
        this.folder = folder;
        // The archive is created inside the base folder, and entry names are encoded as UTF-8.
        zipOS = new ZipOutputStream( new FileOutputStream( new File( folder, zipFileName ) ), Charset.forName("UTF-8") );
        existingFolders = new ArrayList<>();
        existingFolders.add( "/" );
    }

    @Override
    public OutputStream getOutputStreamFor( String name ) {
        try {
            if( name.startsWith( folder.getAbsolutePath() ) ) {
                name = name.substring( folder.getAbsolutePath().length() );
            }
            // Only one leading separator is removed, so a name that had no folder prefix but
            // starts with a separator also ends up relative.
            if( name.startsWith( File.separator ) ) {
                name = name.substring( 1 );
            }
            name = name.replace( File.separatorChar, '/' );
            verifyAndCreateFolders( name );
            ZipEntry entry = new ZipEntry( name );
            zipOS.putNextEntry( entry );
            return zipOS;
        } catch( IOException ex ) {
            Logger.getLogger( ZipFilesystemWriter.class.getName() ).log( Level.SEVERE, null, ex );
        }
        return null;
    }

    @Override
    public OutputStream getOutputStreamFor( File file ) {
        String name = file.getAbsolutePath();
        return getOutputStreamFor( name );
    }

    @Override
    public void closeOutput() {
        try {
            // The base class work runs before the ZIP entry is closed.
            super.closeOutput();
            zipOS.closeEntry();            
        } catch( IOException ex ) {
            Logger.getLogger( ZipFilesystemWriter.class.getName() ).log( Level.SEVERE, null, ex );
        }
    }

    @Override
    public void closeFilesystem() {
        try {
            // Closing writes the archive's central directory; without it the ZIP file is
            // incomplete.
            zipOS.close();
        } catch( IOException ex ) {
            Logger.getLogger( ZipFilesystemWriter.class.getName() ).log( Level.SEVERE, null, ex );
        }
    }

    private void verifyAndCreateFolders( String name ) {
        if( !name.contains( "/" ) )
            return;
        // Every element except the last is a folder. For "a/b/c.png" the loop builds "a/" and then
        // "a/b/", writing an empty entry for each one not yet recorded.
        String[] paths = name.split( "/" );
        String current = "";
        for( int i = 0; i < paths.length - 1; i++ ) {
            current += paths[i] + "/";
            if( !existingFolders.contains( current ) ) {
                ZipEntry entry = new ZipEntry( current );
                try {
                    zipOS.putNextEntry( entry );
                    zipOS.closeEntry();
                    // The folder is recorded only after its entry is written, so a failed write is
                    // attempted again for the next file under the same folder.
                    existingFolders.add( current );
                } catch( IOException ex ) {
                    Logger.getLogger( ZipFilesystemWriter.class.getName() ).log( Level.SEVERE, null, ex );
                }
            }
        }
    }

}
