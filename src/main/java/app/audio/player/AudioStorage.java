/*
 * Persists a playlist and the current track position in one private SharedPreferences file. The
 * list is stored as Gson JSON under one key and the index as an int under another. Every method
 * fetches the preferences object again by name, so between calls the class only needs the Context.
 */
package app.audio.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AudioStorage {

    private Context context;
    private SharedPreferences prefs;

    private final String storageName =  " com.example.app.audioplayer.STORAGE";

    public AudioStorage(Context context) {
        this.context = context;
    }

    public void clear() {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // commit writes synchronously, so the wipe is on disk before clear returns, unlike the
        // apply calls used by the save methods.
        editor.commit();
    }

    public void saveIndex(int index) {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("audioIndex", index);
        // apply writes to disk in the background; an immediate read still sees the new value from
        // memory.
        editor.apply();
    }

    public void saveList(ArrayList<AudioItem> list) {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        String jsonAudioList = gson.toJson(list);
        editor.putString("audioArrayList", jsonAudioList);
        editor.apply();
    }

    public ArrayList<AudioItem> loadList() {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing has been saved, json is null and Gson returns null for it, so callers get
        // null rather than an empty list.
        String json = prefs.getString("audioArrayList", null);
        Type type = new AudioListTypeToken(this).getType();
        return gson.fromJson(json, type);
    }
    
    public int getIndex() {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        // -1 means no index has been saved or the file was cleared.
        return prefs.getInt("audioIndex", -1);
    }

}
