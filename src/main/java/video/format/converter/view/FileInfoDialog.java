/*
 * Builds and shows a dialog of a video file's properties in two passes. setup stores the activity
 * and item, then calls show. show reads track data through SpatialData and Android's
 * MediaExtractor into the fields, fills every row, shows the dialog, and then runs ffprobe. Where
 * ffprobe values pass length checks, they overwrite the same rows. Every row goes through
 * setTextViewText, which turns empty text into "N/A".
 */
package video.format.converter.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.player.MediaInfo;

import com.mivoro.FFmpeg;
import com.mivoro.SpatialData;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import mp.format.video.converter.R;

public class FileInfoDialog {
	Activity activity = null;
	Dialog dialog = null;
	
	private MediaInfo videoItem =  null;
	boolean isFromMain = true;
	/**
	 * These fields are filled by readMediaTracks. They stay 0 when a key is absent or the API
	 * level is below 16, and the formatters then show "Unknown".
	 */
	int frameRate = 0;
	int videoBitrate = 0;
	int audioBitrate = 0;
	int sampleRate = 0;
	int channels = 0;
	/**
	 * Stays -1 until read; any value other than 1 or 2 displays as mono.
	 */
	int stereoMode = -1;
	boolean stereoTagged = false;
	String colorFormat = "";
	String videoMime = "";
	String audioMime = "";
	
	/**
	 * Converts bits per second to whole kilobits: 128000 gives 128.0, truncated to "128 kb/s".
	 * Anything under 1000, including 0, yields "Unknown kb/s".
	 */
	private String formatBitrate(int bps) { 
		double dKbps = bps / 1000.0; // Use a double to avoid integer division
		int iKbps = (int) dKbps; // Truncate
		if (iKbps > 0) {
			return iKbps + " kb/s";
		}
		else {
			return "Unknown kb/s";
		}
	}
	
	/**
	 * ffprobe keys take the form index:property, so stream "0" with "width" looks up "0:width". A
	 * missing key returns "" rather than null, and callers test the result by its length.
	 */
	private String getMapValue(TreeMap<String, String> aMap, String streamIndex, String property) {
		String key = streamIndex+":"+property;
		if (aMap.containsKey(key)) 
			return aMap.get(key);
		else
			return "";
	}
	
	private void loadFfprobeInfo() {
		FFmpeg ffmpeg = new FFmpeg();
		FFmpeg.setProgressFilePath(activity.getApplicationContext().getCacheDir() + File.separator + "ffprobe_output.txt");
		ffmpeg.runFfprobe("-hide_banner -show_format -show_streams SOURCE ", videoItem.path, "");
		TreeMap<String, String> map = ffmpeg.readProgressMap();
		String videoStream = "";
		String audioStream = "";
		String formatStream = "";
		// The TreeMap yields keys in sorted order, so with several video or audio streams the
		// index seen last wins. A stream's index is the text before the first colon of its
		// codec_type key, and the key holding nb_streams marks the format section.
		for( Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry pairs = (Map.Entry)it.next();
			String key = (String)pairs.getKey();
			// Streams of other types, such as subtitle or data, are passed over.
			if (key.contains("codec_type")) {
				String streamType = (String)pairs.getValue();
				String streamIndex = key.substring(0, key.indexOf(':'));
				if (streamType.equals("video")) {
					videoStream=streamIndex;
				}
				else if (streamType.equals("audio")) {
					audioStream=streamIndex;
				}
			}
			else if (key.contains("nb_streams")) {
				formatStream = key.substring(0, key.indexOf(':'));
			}
		}
		String pixWidth = getMapValue(map, videoStream, "width");
		String pixHeight = getMapValue(map, videoStream, "height");
		// Width and height each need at least two characters; otherwise the extractor's resolution
		// stays.
		if (pixWidth.length() >1 && pixHeight.length() >1) {
			setTextViewText(R.id.tv_resolution, pixWidth+"x"+pixHeight);
		}

		// Falls back to avg_frame_rate when r_frame_rate is shorter than two characters. Unlike
		// most rows, fps is written even when both are empty, and then shows "N/A".
		String fps = getMapValue(map, videoStream, "r_frame_rate");
		if (fps.length() < 2) {
			fps = getMapValue(map, videoStream, "avg_frame_rate");
		}
		setTextViewText(R.id.tv_fps, fps);
		
		
		String vCodec = getMapValue(map, videoStream, "codec_name");
		String vCodecLong = getMapValue(map, videoStream, "codec_long_name");
		setTextViewText(R.id.tv_video_codec, vCodec+" ("+vCodecLong+")");

		String aspectRatio = getMapValue(map, videoStream, "display_aspect_ratio");
		String pixFormat = getMapValue(map, videoStream, "pix_fmt");

		vCodec = getMapValue(map, formatStream, "format_name");
		// The generic MP4-family format name is skipped, which leaves the file extension written
		// earlier from readMediaTracks.
		if (vCodec.length()>2 && !vCodec.equals("mov,mp4,m4a,3gp,3g2,mj2")) {
			setTextViewText(R.id.tv_video_format, vCodec);
		}
		
		// A bitrate shorter than five characters falls back to the format-level bit_rate. The row
		// changes only if the result has five or more characters, e.g. "2500000" gives "2500
		// kb/s".
		vCodec = getMapValue(map, videoStream, "bit_rate");
		if (vCodec.length()<5) {
			vCodec = getMapValue(map, formatStream, "bit_rate");
		}
		if (vCodec.length()>4) {
			setTextViewText(R.id.tv_video_bitrate, formatBitrate(Integer.valueOf(vCodec)));
		} 
		
		vCodec = getMapValue(map, audioStream, "codec_name");
		if (vCodec.length()>1) {
			setTextViewText(R.id.tv_audio_codec, vCodec);
		}
		vCodec = getMapValue(map, audioStream, "sample_rate");
		if (vCodec.length()>1) {
			setTextViewText(R.id.tv_sample_rate, sampleRateText(Integer.valueOf(vCodec)));
		}

		vCodec = getMapValue(map, audioStream, "bit_rate");
		if (vCodec.length()>1 && !vCodec.contains("N/A")) {
			setTextViewText(R.id.tv_audio_bitrate, formatBitrate(Integer.valueOf(vCodec)));
		} 
		
		vCodec = getMapValue(map, audioStream, "channels");
		// Only a single-digit channel count is accepted: 1 shows mono, and 2 or more shows stereo.
		if (vCodec.length()==1) {
			setTextViewText(R.id.tv_audio_type, audioTypeName(Integer.valueOf(vCodec)));
		}
	}
	
	/**
	 * Views are looked up in dialog, so show must assign it first; ids absent from the layout are
	 * ignored.
	 */
	private void setTextViewText(int itemId, String text) {
		TextView tv = (TextView) this.dialog.findViewById(itemId);
		if (tv == null) return;
		if (text==null || text.isEmpty()) text="N/A";
		tv.setText(text);
	}
	
	private void readMediaTracks(String videoFilePath) {
		if (Build.VERSION.SDK_INT < 16) {
			return;
		}
		
		SpatialData aSp = new SpatialData();
		int[] res = aSp.readStereoMetadata(videoFilePath);
		// readStereoMetadata's first element being 1 means the file is tagged; its second element
		// is the stereo mode code.
		stereoTagged = (res[0]==1); 
		stereoMode = res[1];
		
		
		MediaExtractor extractor = new MediaExtractor(); 
		try { 
			extractor.setDataSource(videoFilePath);
			int numTracks = extractor.getTrackCount(); 
			// When several tracks share a type, later tracks overwrite earlier values. A key
			// missing from a track's format leaves the previous value in place.
			for (int i = 0; i < numTracks; ++i) { 
				MediaFormat format = extractor.getTrackFormat(i); 
				String mime = format.getString(MediaFormat.KEY_MIME); 
				if (mime.startsWith("video/")) { 
					videoMime = mime;
					if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
						frameRate= format.getInteger(MediaFormat.KEY_FRAME_RATE); 
					if (format.containsKey(MediaFormat.KEY_BIT_RATE))
						videoBitrate= format.getInteger(MediaFormat.KEY_BIT_RATE); 
					if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT))
						colorFormat= format.getString(MediaFormat.KEY_COLOR_FORMAT); 
				} 
				if (mime.startsWith("audio/")) { 
					audioMime = mime;
					if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
						sampleRate= format.getInteger(MediaFormat.KEY_SAMPLE_RATE); 
					if (format.containsKey(MediaFormat.KEY_BIT_RATE))
						audioBitrate= format.getInteger(MediaFormat.KEY_BIT_RATE); 
					if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
						channels= format.getInteger(MediaFormat.KEY_CHANNEL_COUNT); 
				} 
				// Runs for each track. If no track has supplied a color format, the row shows the
				// file extension instead, e.g. "mp4" for clip.mp4. This relies on videoItem.name,
				// which show sets beforehand.
				if (colorFormat.isEmpty() || colorFormat.contains("N/A")) {
					colorFormat=videoItem.name.substring(videoItem.name.lastIndexOf(".")+1);
				}
			} 
		} catch (IOException e) { e.printStackTrace(); } finally { 
			extractor.release(); 
		} 
	}
	
	private String audioTypeName(int channels) {
		String s = "mono";
		if (channels>1) s="stereo";
		return s;
	}
	
	/**
	 * Returns the text after the slash, so "video/avc" gives "avc". An empty MIME, meaning no such
	 * track, gives "".
	 */
	private String codecName(String mime) {
		int st = mime.indexOf('/');
		st++; //skip
		if (st<0) st=0;
		return mime.substring(st);
	}
	
	private String stereoModeName(int i) {
		String s = "mono";
		if (i==1) s="top-bottom";
		else if (i==2) s="left-right";
		return s;
	}
	
	/**
	 * 44100 Hz becomes 44.1f and shows as "44.1 kHz"; 0 gives "Unknown kHz".
	 */
	private String sampleRateText(int i) {
		float f = (float)i/1000; 
		if (f>0.0)
			return f +" kHz";
		else
			return "Unknown kHz";
	}
	
	public void show(Activity a) {
		Dialog d = new Dialog(a);
		dialog = d;
		File vfile = new File(videoItem.path); 
		videoItem.name = vfile.getName();
		d.setTitle(videoItem.name);
		d.setContentView(R.layout.info_dialog);
		
        try {
			// The color lookup uses the activity field, which setup assigns. A
			// NullPointerException here is caught, so the dialog still opens with its default
			// background.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.semi_blue)));
		} catch (NullPointerException aNPE) {
		}
		

		// Must run after setContentView and before the rows are filled, because the rows read the
		// fields it sets.
		readMediaTracks(videoItem.path); 
		String strTagged = "Not Tagged";
		if (stereoTagged) {
			((LinearLayout) dialog.findViewById(R.id.ll_stereo_mode)).setVisibility(View.VISIBLE);
			strTagged="Is Tagged";
		}
		
		setTextViewText(R.id.tv_resolution , videoItem.resolution); 
		setTextViewText(R.id.tv_length , videoItem.duration); 
		setTextViewText(R.id.tv_size , videoItem.sizeBytes); 
		setTextViewText(R.id.tv_fps , ""+frameRate);
		setTextViewText(R.id.tv_360_metadata , strTagged);
		setTextViewText(R.id.tv_360_stereomode , stereoModeName(stereoMode));
		setTextViewText(R.id.tv_video_codec , codecName(videoMime)); 
		setTextViewText(R.id.tv_video_format , colorFormat); 
		setTextViewText(R.id.tv_video_bitrate , formatBitrate(videoBitrate)); 
		setTextViewText(R.id.tv_audio_codec , codecName(audioMime));
		setTextViewText(R.id.tv_sample_rate , sampleRateText(sampleRate));
		setTextViewText(R.id.tv_audio_bitrate , formatBitrate(audioBitrate));
		setTextViewText(R.id.tv_audio_type , audioTypeName(channels));
		setTextViewText(R.id.tv_path , videoItem.path);

		((Button)dialog.findViewById(R.id.btn_okay)).setOnClickListener(new DismissClickListener(this));
		dialog.show();
		// Runs after the dialog is shown, on the same thread.
		loadFfprobeInfo();
	}
	
	public void setup(Activity a, boolean fromMain, final MediaInfo anItem) {
		activity=a;
		videoItem=anItem;
		isFromMain=fromMain;
		show(activity);
	}
}
