/*
 * Subclassing TypeToken keeps the generic type ArrayList<AudioItem> at runtime, so
 * AudioStorage.loadList can ask Gson for a typed list.
 */
package app.audio.player;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AudioListTypeToken extends TypeToken<ArrayList<AudioItem>> {
	final AudioStorage storage;
	AudioListTypeToken(AudioStorage audioStorage) {
		storage = audioStorage;
	}
}
