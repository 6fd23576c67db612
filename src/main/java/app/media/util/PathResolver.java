/*
 * Resolves content and document Uris to file-system paths, and plays short UI sounds. On API 19+
 * document Uris, getPathFromUri picks a route by authority; otherwise it picks by scheme, and many
 * routes end in a query of the _data column. Sounds go through the SoundPlayer singleton when it
 * is enabled and loaded, and otherwise through one static MediaPlayer that each new sound releases
 * and replaces. A 0-99 volume is mapped to player gain through a base-100 logarithm.
 */
package app.media.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.mivoro.SoundPlayer;

import mp.format.video.converter.R;

public class PathResolver {
	
	/**
	 * Last player made by playSoundOptionally; each play releases and replaces it, and stopSound
	 * stops only this one.
	 */
	static MediaPlayer player;
	
    public PathResolver() {
    }

    /**
     * Title with the app_name_post suffix; getAppTitle(c,false) gives the bare name that
     * SettingsStore uses as its preferences file name.
     */
    public static String getAppName(Context c) {
        return getAppTitle(c,true);
    }

    public static boolean isDebugMode() {
        return false;
    }
    
    @SuppressLint("NewApi")
	public static String getPathFromUri(final Context context, final Uri uri) {
        // Document Uris exist only from API 19. A document Uri whose authority matches none of the
        // three checks below ends at the final null.
        if(Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if(isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Ids look like "primary:Music/a.mp3"; only the primary volume maps to the
                // external storage root plus the part after the colon, and other volumes return
                // null.
                String split[] = docId.split(":");
                String type = split[0];
                if("primary".equalsIgnoreCase(type)) 
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            
            if(isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                
                if (id.startsWith("raw:")) {
                    // "raw:" ids already hold the path after the four-character prefix.
                    return id.substring(4);
                }

                // A non-numeric id leaves contentId at 0, so the lookup then queries id 0 of
                // public_downloads.
                Long contentId = 0L;
                try {
                    contentId = Long.valueOf(id);
                } catch(NumberFormatException e) {
                	
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), contentId.longValue());
                return getDataColumn(context, contentUri, null, null);
            }
            if(isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Example: "video:42" selects the Video table and the row with _id 42.
                String split[] = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if("image".equals(type)) contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else  if("video".equals(type)) contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if("audio".equals(type)) contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                String selection = "_id=?";
                String selectionArgs[] = { split[1] };
                // Other types, such as "document", have no table here and end at the final null.
                if(contentUri != null)
                    return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else{
            if("content".equalsIgnoreCase(uri.getScheme())) {
                // Google Photos Uris return their last path segment as is, with no query.
                if(isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            
            // file Uris carry the path directly.
            if("file".equalsIgnoreCase(uri.getScheme()))
                return uri.getPath();
        }
        
        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. The result is null
     * when there is no cursor or no row, and "" when the query throws IllegalArgumentException, so
     * callers must treat both as failure. The finally block closes the cursor on every path,
     * including after a return.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String selectionArgs[]) {
        Cursor cursor = null;
        String column = "_data";
        String projection[] = {
            column
        };
        
        try{
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if(cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
            
            return null;
        } catch(IllegalArgumentException e) {
        	return "";
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static String getAppTitle(final Context c, boolean showPostAppNameString)
    {
        // The suffix string is appended only when showPostAppNameString is true.
        return c.getResources().getString(R.string.app_name)+((showPostAppNameString) ? 
        		c.getResources().getString(R.string.app_name_post) : "");
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
    
    public static boolean isPackageEnabled(String packageName,PackageManager pm) {
    	try {
    		// Returns the installed app's enabled flag; when the package is not found, the
    		// exception is logged and the result is false.
    		return pm.getApplicationInfo(packageName, 0).enabled;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("com.video.converter.util", "Exception : " + e.getMessage().toString());
    		return false;
    	}
    }
    
    public static void playSound(Context c,int soundId,int volume) {
    	if(soundId == 0) return;
    	// playAnyway is false, so the sound plays only while SoundPlayer is enabled; a soundId of
    	// 0 means no sound.
    	playSoundOptionally(c,soundId,volume,false);
    }
    
    public static void playSoundOptionally(Context c,int soundId,int volume, boolean playAnyway) {
    	if(soundId == 0) return;
    	if(playAnyway || SoundPlayer.getInstance().isEnabled()) {
    		// Releasing the previous player first keeps at most one MediaPlayer alive from here.
    		if(player != null) player.release();
    		player = MediaPlayer.create(c, soundId);
    		// Logarithmic mapping of the 0-100 volume to a player gain
    		float divVolume = (float)(1-(Math.log(100-(float)volume)/Math.log(100)));
	        // Gain examples: volume 0 gives 0.0, 90 gives 0.5, 99 gives 1.0. Nothing here clamps
	        // the volume, so it must stay within 0-99; playManagedSound clamps before reaching
	        // this method through playSound. MediaPlayer.create returns null when the resource
	        // cannot be prepared.
	        if(player != null) {
	        	player.setVolume(divVolume, divVolume);
	        	player.start();
	        }
    	}
    }
    
    public static void hapticClick(View view, int soundId) {
    	// Vibration always happens. The sound goes through playManagedSound at volume 99, which is
    	// full gain, and stays silent while SoundPlayer is disabled.
    	view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    	playManagedSound(view.getContext(),soundId, 99,false);
    }

	public static void stopSound() {
		SoundPlayer.getInstance().stopAll();
		// The MediaPlayer is only stopped, not released; the next playSoundOptionally call
		// releases it.
		if(player != null) player.stop();
	}
    
	
    public static void playManagedSound(Context c, int soundId,
			int volume, boolean playAnyway) {
    	// When sounds are disabled, this also stops anything already playing, before soundId is
    	// even checked.
    	if(!SoundPlayer.getInstance().isEnabled()) {
    		stopSound();
    		return;
    	}
		if(soundId == 0) return;
		// Clamping keeps 100 minus volume at 1 or more, so the logarithm stays finite and the gain
		// stays within 0.0-1.0.
		if(volume > 99) volume = 99;
		if(volume < 0)	volume = 0;
		float divVolume = (float)(1-(Math.log(100-(float)volume)/Math.log(100)));
		// The fallback goes through playSound with the clamped volume; its enabled check passes
		// here because disabled sounds already returned above.
		if(SoundPlayer.getInstance().isLoaded())
			 SoundPlayer.getInstance().play(soundId, divVolume, playAnyway);
		else playSound(c,soundId,volume);
	}
}
