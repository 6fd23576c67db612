/*
 * Feeds a grid of video rows. getView inflates or recycles a square row, loads its thumbnail
 * through the image loader, and fills in the file name, resolution, duration and size from the
 * MediaInfo at that position. Each row's delete button stores the row position in its id for
 * DeleteButtonListener, which calls back showDeleteDialog. removeItem then drops the entry and
 * makes the grid rebind.
 */
package video.format.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.player.MediaInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import mp.format.video.converter.R;

import video.format.converter.view.SelectVideoActivity;
import video.format.converter.view.VideoListActivity;

/**
 * Adapter for the video grid. items is a separate list filled from the one passed in, so
 * removeItem shrinks only the adapter's copy.
 */
public class VideoListAdapter extends BaseAdapter {
    public VideoListAdapter(Context context, ArrayList<MediaInfo> videos, ImageLoader imageLoader, int sourceType) {
        items = new ArrayList<>();
        this.context = context;
        this.imageLoader = imageLoader;
        this.sourceType = sourceType;
        // The inflater is obtained once and used for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the items are copied, later changes to the caller's list do not show in the
        // grid.
        items.addAll(videos);
        // context must match sourceType: 1 is cast to SelectVideoActivity, 2 to VideoListActivity,
        // and a mismatch throws ClassCastException. Any other value leaves itemWidth at 0.
        if (sourceType == 1)
            itemWidth = ((SelectVideoActivity) context).dpToPx(172);
        else
        if (sourceType == 2)
            itemWidth = ((VideoListActivity) context).dpToPx(172);
    }

    /**
     * position must be a valid index. notifyDataSetChanged makes the grid rebind, so later rows
     * take their new positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Yes and No share one listener, which gets the row index and must tell the two buttons apart
     * itself.
     */
    public void showDeleteDialog(Integer position, String path) {
        // One DeleteVideoListener is built per dialog, holding this adapter and the row index.
        android.content.DialogInterface.OnClickListener listener = new DeleteVideoListener(this, position);
        // The path is passed as the format argument of the str_delete string.
        String message = context.getResources().getString(R.string.str_delete,  path);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(message).setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the MediaInfo at that position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowHolder holder;
        // Views are recycled. Only a newly inflated row looks up its children and is sized square
        // at itemWidth by itemWidth; a reused row takes its holder from the tag.
        if (view == null) {
            // Inflated without a parent, so the root's XML layout params are not applied.
            view = inflater.inflate(R.layout.select_video_row, null);
            holder = new RowHolder();
            holder.preview = (ImageView) view.findViewById(R.id.image_preview);
            holder.fileName = (TextView) view.findViewById(R.id.file_name);
            holder.resolution = (TextView) view.findViewById(R.id.vid_resolution);
            holder.duration = (TextView) view.findViewById(R.id.vid_duration);
            holder.size = (TextView) view.findViewById(R.id.vid_size);
            holder.deleteButton = (ImageView) view.findViewById(R.id.vid_delete);
            holder.rowLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
            // The row is a square of itemWidth pixels, which is 172 dp converted by the owning
            // activity.
            holder.rowLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemWidth));
            view.setTag(holder);
            // Attached once per inflated row. It reads the button id at click time, so it still
            // gives the right position after the row is recycled.
            holder.deleteButton.setOnClickListener(new DeleteButtonListener(this));
        } else {
            holder = (RowHolder) view.getTag();
        }
        // Options are rebuilt on every bind. A transparent colour shows while loading, and images
        // are cached in memory and on disk and downsampled by powers of two. They are decoded as
        // ARGB_8888, requested after 100 ms and passed through ThumbnailTransformer before
        // display.
        DisplayImageOptions options = (new DisplayImageOptions.Builder()).showImageOnLoading(R.color.trans).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(android.graphics.Bitmap.Config.ARGB_8888).delayBeforeLoading(100).preProcessor(new ThumbnailTransformer(this)).displayer(new SimpleBitmapDisplayer()).build();
        MediaInfo info = items.get(position);
        // The loader fetches from the item's uri, as a string, into this row's preview.
        imageLoader.displayImage(info.uri.toString(), holder.preview, options);
        // The click listener and the delete button id are set again on every bind, because a
        // recycled row may now show a different position.
        view.setOnClickListener(new ActivityItemClickListener(this, position));
        // The delete button's id carries the row position for the listener attached at inflation.
        holder.deleteButton.setId(position);
        holder.fileName.setText(info.name);
        if ("".equals(info.resolution)) {
            // An empty resolution collapses its text view to zero height instead of showing blank
            // text.
            holder.resolution.setHeight(0);
        } else {
            holder.resolution.setText(info.resolution);
        }
        // A "00:00" duration, which ValueFormatter.format gives for anything under one second,
        // reads as unknown.
        if ("00:00".equals(info.duration)) {
            holder.duration.setText("Undef.");
        } else {
            holder.duration.setText(info.duration);
        }
        holder.size.setText(info.sizeBytes);
        return view;
    }

    final Context context;
    private LayoutInflater inflater;
    /**
     * Package-visible so DeleteButtonListener can check positions and read paths.
     */
    ArrayList<MediaInfo> items;
    ImageLoader imageLoader;
    int sourceType;
    /**
     * Row side length in pixels, set only in the constructor.
     */
    int itemWidth;

    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    private class RowHolder {
        ImageView preview;
        ImageView deleteButton;
        RelativeLayout rowLayout;
        TextView fileName;
        TextView resolution;
        TextView duration;
        TextView size;
    }
}
