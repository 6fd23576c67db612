/*
 * File-name and output-location helpers for converted media. They check extensions, pick a free
 * numbered name under the VideoConverter folder, create the output folder, and delete a file along
 * with its audio MediaStore row. The base output folder comes from the target_path setting in
 * SettingsStore, or the external storage root when that setting is empty.
 */
package app.media.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.audio.player.SettingsStore;
import mp.format.video.converter.R;

public class MediaFileUtils {

    /**
     * Returns the last dot and everything after it, lowercased: "a/Song.MP3" gives ".mp3". With no
     * dot it returns "", and null gives null. A dot in a folder name also counts: "dir.v2/file"
     * gives ".v2/file".
     */
    public static String getExtension(String s) {
        if(s == null) return null;
        int i = s.lastIndexOf(".");
        if(i >= 0) return s.substring(i).toLowerCase();
        else return ""; 
    }
    
    /**
     * prefix is the output extension and also the default name head; a non-null mf replaces only
     * the head. path is joined directly to "VideoConverter", so it must end with a separator.
     * Example: "/sdcard/clip.avi", "mp4", null, "/sdcard/" gives
     * "/sdcard/VideoConverter/mp4-000-clip.mp4", or 001 if that name is already taken.
     */
    public static String generateOutputPath(String fileName,String prefix,String mf, String path) {
    	File file = (new File(fileName)).getAbsoluteFile();
    	String originalName = file.getName();
    	
    	String modeFix = mf != null ? mf : prefix;
    	File tmpFile = new File(path+"VideoConverter");
    	String files[] = tmpFile.getAbsoluteFile().list(new PrefixedFileFilter(prefix, originalName));
    	List<String> filesArray = null;
    	try {
    		filesArray = Arrays.asList(files);
    	} catch(Exception cle) { }
    	
    	String originalName2 = null;
    	try {
    		// With no dot, or with the last dot before the last slash, substring throws and
    		// originalName2 stays null.
    		originalName2 = fileName.substring(fileName.lastIndexOf("/")+1,fileName.lastIndexOf("."));
    	} catch(StringIndexOutOfBoundsException siobe) {}
    	
    	// If the folder cannot be listed (list returns null, so Arrays.asList throws) or the base
    	// name could not be cut out, the input's own file name is reused under the output folder
    	// with no numbering.
    	if(originalName2 == null || filesArray == null)
    		return (new File(path+"VideoConverter",originalName)).getPath();
    	// A name already numbered this way loses its "prefix-NNN-" head (prefix length plus 5
    	// characters), so numbers are not nested.
    	if(originalName2.matches(prefix+"-[0-9][0-9][0-9]-.*" ))
    		originalName2 = originalName2.substring(prefix.length()+5);
    	for(int i=0;;i++) {
        	// %03d pads to three digits; past 999 the number simply grows to four.
        	String value = (String.format("%s-%03d-%s.%s", modeFix,i,originalName2,prefix));
    		if(!filesArray.contains(value))
    			return (new File(path+"VideoConverter",value)).getPath();
    	}
    }

    /**
     * Case-insensitive exact match against each element; item must not be null when elements is
     * non-empty.
     */
    public static boolean containsIgnoreCase(String item, String[] elements) {
        for (int i = 0; i < elements.length; i++)
            if(item.equalsIgnoreCase(elements[i])) return true;
        return false;
    }

    /**
     * Does nothing if the file is absent or can't be deleted. Otherwise deletes the file, then the
     * external audio MediaStore row whose DATA equals fileName, then shows a toast.
     */
    public static void deleteMediaFile(Context c, String fileName) {
    	File file = new File(fileName);
        if(file.exists()) {
            if(!file.delete()) return;
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = c.getContentResolver();
            // The row is matched on the exact path text, so fileName must be written the same way
            // MediaStore stored it.
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA+" =?", new String[] { fileName });
            Toast.makeText(c, "File Deleted Successfully.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like getExtension but keeps the original case; path must not be null.
     */
    public static String getRawExtension(String path) {
        if(path.lastIndexOf(".") >= 0) return path.substring(path.lastIndexOf("."),path.length());
        else return new String(""); 
    }

    /**
     * Returns true only when the folder already existed. After creating it, the result is false
     * whether or not mkdirs succeeded.
     */
    public static boolean ensureOutputFolder(Context c) {
    	String outputFolderPath = getOutputFolder(c);
        String folderName = c.getResources().getString(R.string.folder_name);
        File folder = new File(outputFolderPath+folderName);
        if(!folder.exists()) {
        	folder.mkdirs();
        	return false;
        }
        return true;
    }
    
    public static boolean isAudioFile(String path) {
    	// The argument is compared whole with each entry, so pass an extension such as ".mp3"
    	// (case ignored), not a full path.
    	return containsIgnoreCase(path,new String[] { ".mp3",".wav",".m4a", ".mp2", ".aac", ".ac3", ".oga", ".mp2", ".wma", ".flac" });
    }

    public static String getOutputFolder(Context c) {
        // Each call builds a new SettingsStore, which also resets its static context and name. A
        // saved target_path is returned as stored, so it should end with a separator just like the
        // fallback does.
        String outputFolderPath = new SettingsStore(c).getString("target_path", "");
        if(outputFolderPath.isEmpty()) outputFolderPath = Environment.getExternalStorageDirectory() + "/";
        return outputFolderPath;
    }
}
