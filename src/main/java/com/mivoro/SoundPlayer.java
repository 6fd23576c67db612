/*
 * Plays short sound resources through one process-wide SoundPool, reached via getInstance. Callers
 * set the list of resource ids and then call load, which creates the pool, gives each id a slot
 * and starts loading them. The load listener marks slots ready and fires the callback when the
 * slot with the highest sample id completes. play looks up a slot by resource id and stops the
 * last started stream before starting a new one, so only the newest sound keeps playing. Nothing
 * plays before load has created the pool.
 */
package com.mivoro;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer{
    private static SoundPlayer instance = null;
    private SoundPool soundPool;
    /**
     * Keyed by raw resource id; each slot holds the SoundPool sample id and whether it loaded.
     */
    private HashMap<Integer, SoundSlot> slots;
    private List<Integer> soundIds;
    private boolean enabled = true;
    /**
     * Stream id returned by the last play call, used by stopAll; -1 before any play.
     */
    private int playingStreamId = -1;
    boolean loaded = false;
    public interface LoadCallback{
        public void onSuccess();
    }
    private float volume = 1.0f;
    private float pan = 0.0f;
    private float fadeStep = 0.01f;

    public static void init() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }
    /**
     * Largest sample id among the slots, or 0 while every slot is still unset.
     */
    final int getMaxSampleId(){
        int maxId=0;
        for (Map.Entry<Integer, SoundPlayer.SoundSlot> entry : slots.entrySet()) {
            SoundPlayer.SoundSlot slot = entry.getValue();
            if (slot.getSampleId()>maxId) {
                maxId=slot.getSampleId();
            }
        }
        return maxId;
    }
    /**
     * keyId is a resource id from setSoundIds. Only a loaded slot with a positive sample id plays;
     * loop true passes -1 to repeat until stopped, false passes 0 to play once, at the same volume
     * on both channels.
     */
    public void play(int keyId, float vol, final boolean loop) {
        if (!isEnabled()) return;
        SoundSlot slot=slots.get(keyId);
        if (slot==null) return;
        if ((slot.getSampleId()>0) && slot.isLoaded()){
            stopAll();
            playingStreamId = soundPool.play(slot.getSampleId(), vol, vol, 1, loop?-1:0, 1f);
        }
    }
    public SoundPlayer() {
    }

    public void setSoundIds(List<Integer> aSoundIds){
        soundIds=aSoundIds;
    }

    public boolean load(Activity aActivity, final LoadCallback aCallback) {
        // Returns false without creating a pool when no ids were set.
        if  ((soundIds==null) || (soundIds.size()==0)) return false;

        loaded=false;
        // Allows up to 100 simultaneous streams on the music stream.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        // Track which samples have finished loading
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundSlot slot=findSlotById(sampleId);
                if (slot != null)
                    slot.setLoaded(status == 0);
                // Completion is judged by the largest sample id, whatever its status; without a
                // callback, loaded stays false.
                if ((aCallback != null) && (sampleId == getMaxSampleId())) {
                    loaded=true;
                    aCallback.onSuccess();
                }
            }
        });
        int soundCount=soundIds.size();
        // Duplicate ids collapse into one slot because they are map keys.
        slots=new HashMap<>();
        for (int i=0; i<soundCount;i++)
            slots.put(soundIds.get(i), new SoundSlot(0, false));

        int i=0;
        // Loads in map iteration order, passing the running count 1, 2, 3 as the priority
        // argument; the returned sample id is stored so the listener and play can find the slot.
        for (Map.Entry<Integer, SoundSlot> entry : slots.entrySet()) {
            i++;
            SoundSlot slot = entry.getValue();
            slot.setSampleId(soundPool.load(aActivity, entry.getKey(), i));
        }

        return true;
    }

    /**
     * Linear search by sample id; returns null when no slot has it.
     */
    private SoundSlot findSlotById(int id){
        for (Map.Entry<Integer, SoundSlot> entry : slots.entrySet()) {
            SoundSlot slot = entry.getValue();
            if (slot.getSampleId()==id)
                return slot;
        }
        return null;
    }
    public boolean isLoaded(){
        return loaded;
    }
    class SoundSlot {
        private int sampleId;
        private boolean loaded;
        public SoundSlot(int aSampleId, boolean aLoaded){
            loaded=aLoaded;
            sampleId=aSampleId;
        }
        public int getSampleId(){
            return sampleId;
        }
        public void setSampleId(int aSampleId){
            sampleId=aSampleId;
        }
        public void setLoaded(boolean aLoaded){
            loaded=aLoaded;
        }
        public boolean isLoaded(){
            return loaded;
        }
    }
    /**
     * False until load has created the pool, so play does nothing before then.
     */
    public boolean isEnabled() {
        if (soundPool==null)
            return false;
        return enabled;
    }

    public void stopAll() {
        if (soundPool==null)
            return;

        // stop takes the stream id that play returned, not a sample id.
        soundPool.stop(playingStreamId);
    }
}
