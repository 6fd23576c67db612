/*
 * Wraps a private SharedPreferences file named after the bare app title, and also carries an
 * in-memory ConversionSettings object for one conversion job. Only string values read and written
 * through getString and putString are persisted; the settings object lives just as long as this
 * store, and toString shows it as JSON. appContext and prefsName are static, so every new instance
 * overwrites them for all instances.
 */
package app.audio.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import app.media.util.PathResolver;

public class SettingsStore {

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    private ConversionSettings settings = null;
    private static Context appContext;
    private static String prefsName = "";

    /**
     * Stages a transcode job can be at; a new ConversionSettings starts at STEP_NONE.
     */
    public enum TranscodeStep {
        STEP_NONE,
        STEP_DO_IN_BACKGROUND,
        STEP_START_EXECUTE,
        STEP_TRANSCODE,
        STEP_SEGMENT_VIDEO,
        STEP_REVERSE_SEGMENTS,
        STEP_CONCAT_SEGMENTS,
        STEP_POST_PRECESSING
    }

    /**
     * Inner (non-static) class, so instances belong to a SettingsStore. Its defaults describe a
     * plain job: video codec "copy", speed 1.0, audio included, no trim, no overwrite.
     */
    public class ConversionSettings {
        public Boolean trimEnabled = false;
        public Boolean fastStart = false;
        public Boolean muteAudio = false;
        public Boolean deleteSource = false;
        public Boolean overwrite = false;
        public TranscodeStep step = TranscodeStep.STEP_NONE;
        public String sourcePath = "";
        public String outputPath = "";
        public String title = "";
        public String artist = "";
        public String album = "";
        public String comment = "";
        public String videoCodec = "copy";
        public String outputFormat = "";
        public Boolean includeAudio = true;
        public Integer startIndex = 0;
        public Integer segmentCount = 0;
        public Float speed = 1.0f;
    }


    public SettingsStore(Context applicationContext) {
        settings = new ConversionSettings();
        SettingsStore.appContext = applicationContext;
        prefsName = PathResolver.getAppTitle(appContext,false);
        prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is kept for the store's lifetime, and putString applies it after each key.
        editor = prefs.edit();
    }

    public ConversionSettings getSettings() {
        return settings;
    }

    public String getString(String field, String defaultVal) {
        return prefs.getString(field, defaultVal);
    }

    public void putString(String field, String value) {
        editor.putString(field, value);
        editor.apply();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Only the in-memory settings object is serialized; values held in prefs are not part of
        // the output.
        return gson.toJson(settings);
    }
}
