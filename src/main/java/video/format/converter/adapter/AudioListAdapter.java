/*
 * Feeds a RecyclerView from a list of audio items, inflating one audio_item_layout row per holder
 * and writing each item's artist into that holder's title view. The list and context come from the
 * constructor and are read on every bind.
 */
package video.format.converter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import app.audio.player.AudioItem;
import mp.format.video.converter.R;

public class AudioListAdapter extends RecyclerView.Adapter<AudioViewHolder> {

    /**
     * The empty default is always replaced by the constructor argument, so passing null leaves
     * items null and getItemCount throws.
     */
    List<AudioItem> items = Collections.emptyList();
    Context context;

    public AudioListAdapter(List<AudioItem> items, Context context) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        AudioItem audio = items.get(position);
        // The title view shows the artist, not a track name.
        holder.title.setText(audio.getArtist());
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_layout, parent, false);

        // Passing false to inflate leaves the row unattached; RecyclerView adds it to the parent
        // itself.
        return new AudioViewHolder(v);
    }
}
