/*
 * Filename filter that generateOutputPath uses when listing the output folder, to find earlier
 * numbered outputs of one source. For example, prefix "mp4" with originalName "clip.avi" accepts
 * "mp4-000-clip.mp4" and "mp4-007-clip.mp4".
 */
package app.media.util;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixedFileFilter implements FilenameFilter {
    
       
        final String prefix; final String originalName;
        PrefixedFileFilter(String prefix, String originalName) {
            this.prefix = prefix; this.originalName = originalName;
        }
        // Accepts names of the form "<prefix>-...<base name of originalName>.<prefix>"
        @Override
        public boolean accept(File directory, String filename) {
            // A null prefix rejects every name; a name must be at least one character longer than
            // prefix to hold the hyphen.
            if (filename == null || prefix == null)
                return false;
            if (filename.length() < prefix.length() + 1)
                return false;
            try {
                if (filename.startsWith(prefix+"-") && 
                		filename.endsWith(originalName.substring(0,originalName.lastIndexOf("."))+"."+prefix)) {
                	return true;
                }
                return false;
            } 
            catch (StringIndexOutOfBoundsException ex) {
                return false;
            }
        }
    }
