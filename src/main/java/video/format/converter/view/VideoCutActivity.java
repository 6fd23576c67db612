/*
 * Trims a selected video and converts the chosen range to another video format, or extracts its
 * audio, by running an ffmpeg command on a background task. onCreate reads the source path and
 * metadata from the launching intent into the static videoInfo, wires the inline player, range
 * slider, spinners and buttons, and keeps the screen awake between onResume and onPause. The
 * static fields hold the duration, format, resolution or sample-rate label, bitrate, target folder
 * and output path, and ConvertTask reads them when it builds its command. ConvertTask shows a
 * progress dialog when it is constructed and builds and runs either the audio or the video command
 * depending on the audio-only checkbox. When it finishes, it checks the output file, updates
 * counters and either opens the result or reports a bad file. Range slider indices run from 0 to
 * 10000 and become milliseconds as a fraction of videoDurationMs.
 */
package video.format.converter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.mivoro.AdController;
import com.mivoro.FFmpeg;
import com.lormelio.videorangeslider.RangeSlider;

import app.audio.player.LabelHolder;
import app.audio.player.MediaInfo;
import app.audio.player.SettingsStore;
import app.audio.player.SettingsStore.ConversionSettings;
import app.media.util.MediaFileUtils;
import app.media.util.PathResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mp.format.video.converter.R;

/**
 * The state below is mostly static, so its values outlive one instance of this screen within the
 * process; onCreate resets only targetDir and the videoInfo placeholders.
 */
public class VideoCutActivity extends Activity {
	
    /**
     * Length of the source in milliseconds. Every slider-to-time conversion multiplies by it, so
     * when it is 0 all trim times come out as 0 and showProgress falls back to 100 percent.
     */
    static long videoDurationMs = 0;
    static long lastLeftIndex = 0;
    /**
     * Slider positions use the 0 to 10000 scale, and 10000 is the full-range right end that the
     * trim checks compare against.
     */
    static long lastRightIndex = 10000;
    
    /**
     * Set by buildAudioCommand or buildVideoCommand before ffmpeg runs, then read by onPostExecute
     * and openResult, so it always names the file of the latest conversion.
     */
    static String outputPath = "";
    /**
     * Format label compared in the builders against values such as mp3, oga, mp4 and 3gp.
     * openResult puts it back to copy after a finished conversion.
     */
    static String outputFormat = "copy";
    /**
     * Holds a sample-rate label such as 44.1k or 22050 in audio mode, and a height label such as
     * 720P or Keep Current in video mode. buildVideoCommand may rewrite it for 3gp output.
     */
    static String resolution = "";
    /**
     * Bitrate label that buildAudioCommand maps to an -ab value. The oga branch can raise it from
     * 32k to 96k.
     */
    static String audioBitrate = "128k";

    /**
     * Output folder. An empty value lets MediaFileUtils.getOutputFolder choose it, and onCreate
     * loads the value saved under target_path.
     */
    static String targetDir = "";
    /**
     * Path, resolution text, duration text and size text of the source. Its formatDuration also
     * formats the -ss and -to values.
     */
    static MediaInfo videoInfo = new MediaInfo();

    /**
     * Both ad controllers stay null in debug mode.
     */
    private AdController bannerAd = null;
	private AdController interstitialAd = null;
	
	/**
	 * Fallback number of thumbnails when ThumbnailLoadTask gets a count outside 1 to 100.
	 */
	private static final int MAX_FRAMES = 8;
    private PowerManager powerManager = null;
    /**
     * Screen-dim wake lock, acquired in onResume and released in onPause, so each visible period
     * takes and gives back the lock once.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Inline player: openPlayer reads its position and onActivityResult reloads it.
     */
    FastVideoView videoView = null;
    /**
     * The running conversion. cancelConversion and togglePause forward to it and leave ffmpeg
     * untouched while it is null.
     */
    ConvertTask convertTask = null;
    
    /**
     * Created by showProgress when a ConvertTask is constructed, and dismissed by hideProgress in
     * onPostExecute.
     */
    TransProgressDialog progressDialog = null;
    /**
     * onActivityResult hands picked folders and files to this dialog only when it is set.
     */
    TargetPathDialog targetPathDialog = null;
    FileInfoDialog infoDialog = null;
    
    /**
     * Last pause state that togglePause passed to the task.
     */
    private boolean paused = false;
    /**
     * Set by cancelConversion and read in onPostExecute, which deletes the partial output and
     * clears the flag again.
     */
    private boolean cancelRequested = false;
    /**
     * Recorded by openPlayer so that onActivityResult reloads the inline view only when playback
     * was running before the player screen opened.
     */
    private boolean wasPlaying = false;
    
    
    /**
     * Pixel size that extractFrames scales every thumbnail to.
     */
    int thumbWidth = 0;
    int thumbHeight = 0;

    /**
     * Extracts preview frames off the UI thread, then on the UI thread puts each one into the
     * ImageView whose id is 16666 plus its index. The first execute argument is the frame count.
     */
    class ThumbnailLoadTask extends AsyncTask<Integer, Void, Integer> {
        int frameCount = 0;
        ArrayList<Bitmap> frames = null;

        @Override
        protected Integer doInBackground(Integer... params) {
            Integer res = 0;
            this.frameCount = params[0];

            // Counts outside 1 to 100 fall back to MAX_FRAMES, so both 0 and 250 become 8.
            if (this.frameCount < 1 || this.frameCount > 100) {
                this.frameCount = MAX_FRAMES;
            }

            // A null result means extraction threw. An empty list means no frame could be decoded.
            frames = extractFrames(this.frameCount);

            if (frames != null) {
                res = 1;
            }

            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Extraction failed, so the existing image views keep their content.
            if (frames == null)
                return;

            // frames can be shorter than the requested count, because frames that fail to decode
            // are skipped. Only the first frames.size() views are filled, and a skipped frame
            // moves every later frame one slot earlier.
            for (int i = 0; i < frames.size(); i++) {
                // An id with no matching view returns null and that frame is not shown.
                ImageView iv = (ImageView) findViewById(16666 + i);
                if (iv != null) {
                    Bitmap frame = frames.get(i);
                    // The cast assumes that each thumbnail view sits inside a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    // The view is pinned to the bitmap's exact pixel size, so the thumbnail is
                    // shown without further scaling.
                    params.height = frame.getHeight();
                    params.width = frame.getWidth();
                    iv.setLayoutParams(params);
                    iv.setMaxHeight(frame.getHeight());
                    iv.setMaxWidth(frame.getWidth());
                    iv.setMinimumHeight(frame.getHeight());
                    iv.setMinimumWidth(frame.getWidth());
                    iv.setAdjustViewBounds(true);
                    iv.setImageBitmap(frames.get(i));
                }
            }

        }

    }

    /**
     * Samples frameCount frames at even steps from the start of the video and scales each to
     * thumbWidth by thumbHeight. Returns null when the retriever throws a RuntimeException, for
     * example on a path it cannot open. The retriever is released in every case.
     */
    private ArrayList<Bitmap> extractFrames(int frameCount) {
        ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Spacing in milliseconds: for an 80000 ms video and 8 frames it is 10000 ms, so
            // samples come from 0, 10000 and so on up to 70000 ms. When videoDurationMs is 0,
            // every offset is 0.
            double timeInterval = videoDurationMs / (double) frameCount;

            retriever.setDataSource(videoInfo.path);
            retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            for (int i = 0; i < frameCount; i++) {
                // getFrameAtTime takes microseconds, so the millisecond offset is multiplied by
                // 1000. For i = 3 above, 30000 ms becomes 30000000 µs. The long cast drops the
                // fraction of a millisecond first.
                long offset = (long) (i * timeInterval) * 1000;
                // The first sample, at time 0, is taken at 100000 µs (0.1 s) instead. With a zero
                // duration every sample lands there.
                if (offset == 0) {
                    offset = 100000;  
                }
                // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the picture can come from
                // slightly before or after the requested time.
                Bitmap bitmap = retriever.getFrameAtTime(offset, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap != null) {
                    frames.add(Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false));
                }
            }

        } catch (final RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // release declares IOException on newer platform levels, and that exception is ignored
            // here.
            try { retriever.release(); } catch (IOException e) { }
        }

        return frames;
    }

    /**
     * Switches the format and second spinners between audio and video choices. With enable, the
     * format list becomes audio formats, the second spinner lists sample rates under the sample
     * label, and the bitrate spinner appears. Without it, the video lists return and bitrate is
     * hidden. The statics resolution and outputFormat are set to the first item of each new list,
     * so the builders see a value from the new lists at once.
     */
    void setAudioMode(boolean enable) {
        Spinner spinVid = (Spinner) findViewById(R.id.spinner_resolution);
        Spinner spinFmt = (Spinner) findViewById(R.id.spinner_format);
        Spinner spinBitrate = (Spinner) findViewById(R.id.spinner_bitrate);
        TextView label_vid = (TextView) findViewById(R.id.tv_res);
        TextView label_bitrate = (TextView) findViewById(R.id.tv_bitrate);
        ArrayAdapter<CharSequence> audio_adapter, video_adapter;

        if (enable) {
            // audio only
            audio_adapter = ArrayAdapter.createFromResource(this, R.array.arr_audio_fmt, android.R.layout.simple_spinner_item);
            video_adapter = ArrayAdapter.createFromResource(this, R.array.arr_audio_sample, android.R.layout.simple_spinner_item);
            label_vid.setText(R.string.str_sample);

            spinBitrate.setVisibility(View.VISIBLE);
            label_bitrate.setVisibility(View.VISIBLE);
        } else {
            // video only
            audio_adapter = ArrayAdapter.createFromResource(this, R.array.arr_format, android.R.layout.simple_spinner_item);
            video_adapter = ArrayAdapter.createFromResource(this, R.array.arr_resolution, android.R.layout.simple_spinner_item);
            label_vid.setText(R.string.str_res);
            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            spinBitrate.setVisibility(View.INVISIBLE);
            label_bitrate.setVisibility(View.INVISIBLE);
        }

        spinFmt.setAdapter(audio_adapter);
        spinVid.setAdapter(video_adapter);

        resolution = spinVid.getItemAtPosition(0).toString();
        outputFormat = spinFmt.getItemAtPosition(0).toString();
    }

    /**
     * duration holds the text passed as "videoduration", and sizeBytes holds the "videosize"
     * text.
     */
    private void showVideoInfo() {
        TextView tv_video_info = (TextView) findViewById(R.id.vid_resolution);
        tv_video_info.setText(videoInfo.resolution);
        tv_video_info = (TextView) findViewById(R.id.vid_duration);
        tv_video_info.setText(videoInfo.duration);
        tv_video_info = (TextView) findViewById(R.id.vid_size);
        tv_video_info.setText(videoInfo.sizeBytes);
    }

    /**
     * Hides the status and navigation bars in immersive mode on screens shorter than 800 pixels.
     */
    private void hideSystemUi() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.heightPixels >= 800) // hide only for small screens
            return;

        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

    }

    private void setupRangeSlider() {

        RangeSlider rangeSlider1 = (RangeSlider) findViewById(R.id.range_slider);
        rangeSlider1.setRangeChangeListener(new VideoCutRangeListener(this));

    }

    /**
     * Fills the resolution, format and bitrate spinners from their arrays, selects position 0 and
     * attaches the selection listeners. This is the video-mode setup. setAudioMode(false) restores
     * the same two lists but uses the platform item layout.
     */
    private void setupSpinners() {
        Spinner spinVid = (Spinner) findViewById(R.id.spinner_resolution);
        String[] res = getResources().getStringArray(R.array.arr_resolution);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_item, res);
        spinVid.setAdapter(adp);
        spinVid.setSelection(0);
        spinVid.setOnItemSelectedListener(new ResolutionSelectListener(this));

        Spinner spinFmt = (Spinner) findViewById(R.id.spinner_format);
        String[] fmts = getResources().getStringArray(R.array.arr_format);
        adp = new ArrayAdapter<String>(this, R.layout.spinner_item, fmts);
        spinFmt.setAdapter(adp);
        spinFmt.setSelection(0);
        spinFmt.setOnItemSelectedListener(new FormatSelectListener(this));

        Spinner spinBitrate = (Spinner) findViewById(R.id.spinner_bitrate);
        String[] rates = getResources().getStringArray(R.array.arr_audio_bitrates);
        adp = new ArrayAdapter<String>(this, R.layout.spinner_item, rates);
        spinBitrate.setAdapter(adp);
        spinBitrate.setSelection(0);
        spinBitrate.setOnItemSelectedListener(new BitrateSelectListener(this));
        
        
    }

    /**
     * Pauses inline playback and opens VideoPlayerActivity at the current position with request
     * code 1221. When nothing is playing, the player starts at 100 ms.
     */
    final void openPlayer() {
    	
    	long position = 100;
    	int reqCode = 1221;

		if (videoView.isPlaying()) {
			position = videoView.getCurrentPosition();
			videoView.pause();
			wasPlaying = true; 
		} else {
			wasPlaying =  false;
		}
		
		Intent i2play = new Intent(VideoCutActivity.this, VideoPlayerActivity.class);
		i2play.putExtra("videofilename", videoInfo.path);
		i2play.putExtra("current_position", position);
		startActivityForResult(i2play, reqCode);
		// wait for return ...
    }
    
    /**
     * Blocks touches on this window and shows the progress dialog with the selected range as a
     * percent of the whole video. Example: indices 2500 and 7500 on a 60000 ms video give 15000
     * and 45000 ms, and 30000 * 100 / 60000 = 50. With no known duration it passes 100.
     */
    private void showProgress() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressDialog = new TransProgressDialog(this);
        progressDialog.show();

        RangeSlider rangeSlider1 = (RangeSlider) findViewById(R.id.range_slider);
        // Dividing the index by 10000 in double gives the fraction of the duration; integer
        // division would truncate it to 0.
        long left_time = (long) (((double) rangeSlider1.getLeftIndex() / 10000) * videoDurationMs);
        long right_time = (long) (((double) rangeSlider1.getRightIndex() / 10000) * videoDurationMs);

        double dur = 100;
        if (videoDurationMs > 0) {
            dur = ((double) (right_time - left_time) * 100 / (double) videoDurationMs);
        }
        progressDialog.setPercent(dur);
    }

    /**
     * Undoes showProgress and relies on it having run, because progressDialog is only assigned
     * there.
     */
    private void hideProgress() {
    	progressDialog.dismiss();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Stored in the static targetDir that both builders read. An empty value sends output to the
     * default folder.
     */
    public void setTargetPath (String newPath) {
        targetDir = newPath;
    }

    /**
     * The flag is set before ffmpeg is cancelled so that onPostExecute, which runs after
     * doInBackground returns, sees it and deletes the partial file. With no task, the flag stays
     * set until the next onPostExecute.
     */
    public void cancelConversion () {
        cancelRequested = true;
        if (convertTask != null) {
            convertTask.cancel();
        }

    }

    public String getTargetPath () {
        return targetDir;
    }

    /**
     * Pauses the conversion, or resumes it when it was paused. Returns true when it is now
     * paused.
     */
    public boolean togglePause() {
        paused = !paused;
        if (convertTask != null) {
            // setPaused ignores the call until doInBackground has created ffmpeg.
            convertTask.setPaused(paused);
        }
        return paused;
    }

    @SuppressLint("NewApi")
    class ConvertTask extends AsyncTask<Object, Integer, Void> {
        /**
         * Created inside the builders. It is null until then, which makes cancel and setPaused do
         * nothing.
         */
        FFmpeg ffmpeg = null;
        String inputFile = "";
        String outputFormat = "";
        String resolution = "";

        public ConvertTask() {
            showProgress();
        }

        /**
         * Opens the next screen for outputPath: start_activity for a partial result,
         * AudioPlayerActivity when audio-only is checked, otherwise ShareVideoActivity. It then
         * finishes this activity and ends the process with System.exit(0), so code placed after a
         * call to it does not run.
         */
        final void openResult(boolean partial_result) {
        	CheckBox audioOnly = (CheckBox) findViewById(R.id.cb_audio_only);
        	Intent iPlay;
            
        	if (partial_result) {
        		iPlay = new Intent(VideoCutActivity.this, start_activity.class);
        	} else if (audioOnly.isChecked()) {
            	iPlay = new Intent(VideoCutActivity.this, AudioPlayerActivity.class);
            } else {
            	iPlay = new Intent(VideoCutActivity.this, ShareVideoActivity.class);
            }
            
            iPlay.putExtra("videofilename", outputPath);
            iPlay.putExtra("isfrommain", false);
            iPlay.putExtra("fromfilemanager", fromFileManager);
            
            iPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Resetting the static means the next instance of this screen starts from copy instead
            // of the last format used.
            VideoCutActivity.outputFormat = "copy";
            
            startActivity(iPlay);
        	finish();
            System.exit(0);
        }
        
        
        public void cancel() {
            if (ffmpeg != null) {
                ffmpeg.cancelProcessing();
            }
        }

        public void setPaused(boolean pause) {
            if (ffmpeg == null) return;
            if (pause) ffmpeg.pauseProcessing();
            else ffmpeg.resumeProcessing();
        }
        
        /**
         * Builds and runs an audio-only command from the statics: sample-rate label, format,
         * bitrate label and slider range. It returns without running ffmpeg when the input path,
         * format or resolution is null.
         */
        protected void buildAudioCommand() {
            inputFile = videoInfo.path;
            outputFormat = VideoCutActivity.outputFormat;
            resolution = VideoCutActivity.resolution;
            String audioRate = VideoCutActivity.audioBitrate;

            if (inputFile == null || outputFormat == null || resolution == null) {
                Toast.makeText(getApplicationContext(), "Something went terribly wrong. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            String dir = VideoCutActivity.targetDir;
            // An empty target folder falls back to the default output folder.
            if (dir.isEmpty()) {
                dir = MediaFileUtils.getOutputFolder(VideoCutActivity.this);
            }
            outputPath = MediaFileUtils.generateOutputPath(inputFile, outputFormat, null, dir);

            String videoExtension = MediaFileUtils.getExtension(inputFile);

            Log.i("CONVERT_CMD", " fn=" + outputPath + " ext=" + videoExtension);

            String sample_rate = "";
            // Labels not listed here add no -ar option, so the sample rate is left to ffmpeg.
            switch (VideoCutActivity.resolution) {
                case "48k": sample_rate = " -ar 48000 ";
                    break;

                case "44.1k": sample_rate = " -ar 44100 ";
                    break;

                case "32k": sample_rate = " -ar 32000 ";
                    break;

                case "22050": sample_rate = " -ar 22050 ";
                    break;

                case "11025": sample_rate = " -ar 11025 ";
                    break;

                case "8000": sample_rate = " -ar 8000 ";
                    break;

            }

            String audio_codec = " aac ";
            // Formats not listed here, including aac, keep the aac codec.
            switch (VideoCutActivity.outputFormat) {
                case "aac":
                    break;

                case "mp3":
                    audio_codec = " libmp3lame ";
                    break;

                case "wav":
                    audio_codec = " pcm_s16le ";
                    break;

                case "flac":
                    audio_codec = " flac ";
                    break;

                case "wma":
                    audio_codec = " wmav2 ";
                    break;

                case "ac3":
                    audio_codec = " ac3 ";
                    break;

                // For oga, sample rates of 11025 and 8000 become 48000. A 32k bitrate is raised in
                // the static itself, so the bitrate switch below, which runs after this one, emits
                // -ab 96000, and the raised value persists for later conversions.
                case "oga": // ogg
                	if (sample_rate.equals(" -ar 11025 ") || sample_rate.equals(" -ar 8000 ")) {
                    	   sample_rate = " -ar 48000 ";
                       }
                       if (VideoCutActivity.audioBitrate.equals("32k")) {
                    	   VideoCutActivity.audioBitrate = "96k"; // lowest supported
                       }
                	
                    audio_codec = " libvorbis ";
                    break;

                case "mp2":
                	   // For mp2, sample rates of 22050, 11025 and 8000 become 44100.
                	   if (sample_rate.equals(" -ar 22050 ") || sample_rate.equals(" -ar 11025 ") || sample_rate.equals(" -ar 8000 ")) {
                		   sample_rate = " -ar 44100 ";
                       }
                	
                    audio_codec = " mp2 ";
                    break;

            }
            
            String bitrate_command = "";
            // Labels not listed here leave out the bitrate option.
            switch (VideoCutActivity.audioBitrate) {
                case "32k": bitrate_command = " -ab 32000 ";
                    break;
                case "96k": bitrate_command = " -ab 96000 ";
                    break;
                case "128k": bitrate_command = " -ab 128000 ";
                    break;
                case "160k": bitrate_command = " -ab 160000 ";
                    break;
                case "192k": bitrate_command = " -ab 192000 ";
                    break;
                case "256k": bitrate_command = " -ab 256000 ";
                    break;
                case "320k": bitrate_command = " -ab 320000 ";
                    break;

            }

            // Get the start and end trim times
            String offset = "";
            String length = "";
            RangeSlider rangeSlider1 = (RangeSlider) findViewById(R.id.range_slider);

            // Start trim: index 2000 on a 90000 ms video gives 18000 ms, formatted for -ss and
            // placed before SOURCE.
            if (rangeSlider1.getLeftIndex() > 0) {
                long left_time = (long) (((double) rangeSlider1.getLeftIndex() / 10000) * videoDurationMs);
                offset = " -ss " +  videoInfo.formatDuration(left_time) + " ";
            }

            // End trim applies only when the right handle is below 10000. The -to value is the
            // range length, right minus left: indices 2000 and 6000 on a 90000 ms video give 54000
            // - 18000 = 36000 ms. A zero or negative length adds nothing.
            if (rangeSlider1.getRightIndex() < 10000) {
                long left_time = (long) (((double) rangeSlider1.getLeftIndex() / 10000) * videoDurationMs);
                long right_time = (long) (((double) rangeSlider1.getRightIndex() / 10000) * videoDurationMs);
                if (right_time - left_time > 0) {
                    length = " -to " + videoInfo.formatDuration(right_time -left_time) + " ";
                }
            }
            
            // -vn drops the video stream. SOURCE and TARGET are literal tokens, and runFfmpeg
            // receives inputFile and outputPath alongside the command.
            String ffmpegCommand = offset + "-i SOURCE -vn -acodec " + audio_codec + sample_rate + bitrate_command + length + " TARGET";
            // The mp3 command replaces the whole string, so the sample-rate and bitrate options
            // are not used. -qscale:a 2 selects variable-quality encoding instead.
            if (outputFormat.equals("mp3")) {
            	// force re-encoding to mp3 with libmp3lame
            	ffmpegCommand = offset + "-i SOURCE "+ length + " -codec:a libmp3lame -qscale:a 2 TARGET";
            }
            
            // get the cache path and progress path
            String progressPath = getApplicationContext().getCacheDir() + File.separator + "render_progress.txt";

            // The progress file sits in the cache folder under a fixed name. onPostExecute removes
            // it with FFmpeg.deleteProgressFile.
            try {
                ffmpeg = new FFmpeg();
                FFmpeg.setProgressFilePath(progressPath);
                ffmpeg.runFfmpeg(ffmpegCommand, inputFile, outputPath);
            } catch (java.lang.UnsatisfiedLinkError e) {
                // This runs in doInBackground, so the toast goes to the UI thread.
                runOnUiThread(() -> Toast.makeText(VideoCutActivity.this, R.string.str_oh_noo, Toast.LENGTH_LONG).show());
            }
            
        }
        
        /**
         * Builds and runs the video command. The codecs come from a chain of rules in which later
         * rules override earlier ones, then a scale filter, fixed encoder options and the trim
         * options are added.
         */
        protected void buildVideoCommand() {
        	inputFile = videoInfo.path;
            outputFormat = VideoCutActivity.outputFormat;
            resolution = VideoCutActivity.resolution;

            if (inputFile == null || outputFormat == null || resolution == null) {
                Toast.makeText(getApplicationContext(), "Something went terribly wrong. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            String dir = VideoCutActivity.targetDir;
            if (dir.isEmpty()) {
                dir = MediaFileUtils.getOutputFolder(VideoCutActivity.this);
            }

            outputPath = MediaFileUtils.generateOutputPath(inputFile, outputFormat, null, dir);

            String ffmpegCommand = "";
            String videoExtension = MediaFileUtils.getExtension(inputFile);
            Log.i("CONVERT_CMD", " fn=" + outputPath + " ext=" + videoExtension);

            String audio_codec = "aac";
            String video_codec = "copy";
            String custom_params = "";

            String resOption;
            // Maps the height label to a scale filter. Keep Current or any other label adds no
            // filter.
            switch (VideoCutActivity.resolution) {
                case "240P" : resOption = " -vf scale=352x240 ";
                    break;
                case "360P" : resOption = " -vf scale=480x360 ";
                    break;
                case "480P" : resOption = " -vf scale=858x480 ";
                    break;
                case "720P" : resOption = " -vf scale=1280x720 ";
                    break;
                case "1080P" : resOption = " -vf scale=1920x1080 ";
                    break;
                case "1440P" : resOption = " -vf scale=2560x1440 ";
                    break;
                case "2160P" : resOption = " -vf scale=3840x2160 ";
                    break;
                default : resOption = "";
                    break;
            }

            // The first rule uses the target format alone, and every other target starts as stream
            // copy.
            if (outputFormat.equalsIgnoreCase("avi") || outputFormat.equalsIgnoreCase("mov")) {
                video_codec = "libx264";
                audio_codec = "mp2";
            } else if (outputFormat.equalsIgnoreCase("wmv")) {
                video_codec = "wmv2";
                custom_params = " -q 6 ";
                audio_codec = "mp2";
            } else {
                video_codec = "copy";
                audio_codec = "copy";
            }

            // The rules from here on override it. A wmv source going to mp4 re-encodes; mpg or
            // mpeg targets get mpeg2video with -q 6; mpg or mpeg sources, and wmv to 3gp, get
            // h263. Any source whose extension lacks mp4 gets libx264 with aac when going to mp4.
            // Example: an avi source going to mp4 starts as copy/copy and ends as libx264/aac. All
            // extension tests match substrings.
            if (videoExtension.contains("wmv") && outputFormat.equalsIgnoreCase("mp4")) {
                video_codec = "libx264";
                audio_codec = "mp2";
            }

            if (outputFormat.equalsIgnoreCase("mpg") || outputFormat.equalsIgnoreCase("mpeg")) {
                video_codec = "mpeg2video";
                audio_codec = "mp2";
                custom_params = " -q 6 ";
            }

            if (videoExtension.contains("mpg") || videoExtension.contains("mpeg") || (videoExtension.contains("wmv") && outputFormat.equalsIgnoreCase("3gp"))) {
                video_codec = "h263";
                audio_codec = "mp2";
            }

            if (! videoExtension.contains("mp4") && outputFormat.contains("mp4")) {
                video_codec = "libx264";
                audio_codec = "aac";
            }

            // 3gp always gets h263 with aac and its own frame sizes, which override the scale
            // chosen above for every label listed below.
            if (outputFormat.contains("3gp")) {
                audio_codec = "aac";
                video_codec = "h263";
                // get the resolution of the source file so you can choose the appropriate size for 3gp
                String curr_res = videoInfo.resolution;
                // With Keep Current, the static resolution is rewritten from the source width,
                // defaulting to 480P. A width above 704 gives 1080P, above 352 gives 720P, above
                // 176 gives 480P, and anything lower gives 240P. Example: 640x360 gives 720P and
                // then scale 704x576. A width that does not parse stays 0 and gives 240P. The
                // rewritten value stays in the static after this run.
                if (VideoCutActivity.resolution.contains("Keep Current")) {
                    VideoCutActivity.resolution = "480P";
                    if (curr_res != null && ! curr_res.isEmpty()) {
                        // try to extract the resolution
                        try {
                            String[] data = curr_res.split("x");
                            if (data.length >= 2) {
                                Integer width = 0;
                                try {
                                    width = Integer.parseInt(data[0]);
                                } catch (NumberFormatException ee) {} // leave it 0
                                if (width > 704) {
                                    VideoCutActivity.resolution = "1080P";
                                } else if (width > 352) {
                                    VideoCutActivity.resolution = "720P";
                                } else if (width > 176) {
                                    VideoCutActivity.resolution = "480P";
                                } else VideoCutActivity.resolution = "240P";
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Labels not listed here keep resOption from the first switch.
                switch (VideoCutActivity.resolution) {
                    case "240P" : resOption = " -vf scale=176x144 "; // QCIF
                        break;
                    case "360P" :
                    case "480P" : resOption = " -vf scale=352x288 "; // CIF
                        break;

                    case "720P" : resOption = " -vf scale=704x576 ";
                        break;

                    case "1080P": case "1440P": case "2160P" : resOption = " -vf scale=1408x1152 ";
                        break;
                }
            }


            // Scaling requires re-encoding, so a codec is chosen by target format. Formats not
            // listed here keep copy.
            if (!resOption.isEmpty() && video_codec.contains("copy")) {
                // scaling needs re-encoding, so force a video codec
                if (outputFormat.equalsIgnoreCase("avi") || outputFormat.equalsIgnoreCase("mov") || outputFormat.equalsIgnoreCase("mp4")) {
                    video_codec = "libx264";
                } else if (outputFormat.equalsIgnoreCase("wmv")) {
                    video_codec = "wmv2";
                } else if (outputFormat.equalsIgnoreCase("mpg") || outputFormat.equalsIgnoreCase("mpeg")) {
                    video_codec = "mpeg2video";
                } else if (outputFormat.equalsIgnoreCase("flv") || outputFormat.equalsIgnoreCase("mkv")) {
                    video_codec = "libx264";
                }
            }

            // Get the start and end trim times
            RangeSlider rangeSlider1 = (RangeSlider) findViewById(R.id.range_slider);

            String offset = "";
            if (rangeSlider1.getLeftIndex() > 0) {
                long left_time = (long) (((double) rangeSlider1.getLeftIndex() / 10000) * videoDurationMs);
                offset = " -ss " +  videoInfo.formatDuration(left_time) + " ";
            }
            String length = "";
            if (rangeSlider1.getRightIndex() < 10000) {
                long left_time = (long) (((double) rangeSlider1.getLeftIndex() / 10000) * videoDurationMs);
                long right_time = (long) (((double) rangeSlider1.getRightIndex() / 10000) * videoDurationMs);
                if (right_time - left_time > 0) {
                    length = " -to " + videoInfo.formatDuration(right_time -left_time) + " ";
                }
            }

            // -threads 0, -preset superfast and -pix_fmt yuv420p are added for every target,
            // whichever codecs were chosen.
            ffmpegCommand = offset + "-i SOURCE -acodec " + audio_codec + " -vcodec " + video_codec
            		+ " -threads 0 -preset superfast -pix_fmt yuv420p " +
                    resOption + custom_params + length + " TARGET";

            String progressPath = getApplicationContext().getCacheDir() + File.separator + "render_progress.txt";

            try {
                ffmpeg = new FFmpeg();
                FFmpeg.setProgressFilePath(progressPath);
                ffmpeg.runFfmpeg(ffmpegCommand, inputFile, outputPath);
            } catch (java.lang.UnsatisfiedLinkError e) {
                // This runs in doInBackground, so the toast goes to the UI thread.
                runOnUiThread(() -> Toast.makeText(VideoCutActivity.this, R.string.str_oh_noo, Toast.LENGTH_LONG).show());
            }

        }

        /**
         * Reads the audio-only checkbox from the background thread and runs one builder. The
         * return value is not used.
         */
        @Override
        protected Void doInBackground(Object... params) {
        	// AsyncTask to process the ffmpeg command;
            
            CheckBox cbAudioOnly = (CheckBox) findViewById(R.id.cb_audio_only);
            
            if (cbAudioOnly.isChecked()) {
                buildAudioCommand();
            } else {
                buildVideoCommand();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the builder returns. It removes the progress file and
         * dialog, then either deletes the output after a cancel or judges the result by its size.
         * An output that exists and is larger than 1000 bytes goes to the media scanner and a
         * notification. Otherwise any file that is left is deleted.
         */
        @Override
        @SuppressLint("ShowToast")
        protected void onPostExecute(Void unused) {
            FFmpeg.deleteProgressFile();
            hideProgress();

            if (cancelRequested) {
            	start_activity.deleteVideoFile(VideoCutActivity.this, outputPath);
                Toast.makeText(VideoCutActivity.this, "Converting Video Canceled", Toast.LENGTH_LONG).show();
                cancelRequested = false;
            } else {
                // success is 0 for a good result and 1 for a bad one, and the counters and
                // branches below depend on that encoding.
                int success = 0;
                File outputFile = new File(outputPath);
                Log.i("MEDIA_LIB", "Add to library =" + outputPath + " " + outputFile.length());

                if (outputFile.exists() && outputFile.length() > 1000) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(outputPath)));
                    sendBroadcast(scanIntent);

                    Intent intent = new Intent(VideoCutActivity.this, VideoListActivity.class);
                    // The request code comes from the clock, so each notification gets its own
                    // PendingIntent.
                    PendingIntent pIntent = PendingIntent.getActivity(VideoCutActivity.this, (int) System.currentTimeMillis(), intent, 0);

                    // build notification
                    Notification n = new Notification.Builder(VideoCutActivity.this)
                            .setContentTitle("Notification!")
                            .setContentText("Video is converted")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true).build();


                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Id 0 is used every time, so a new notification replaces the previous one
                    // from this screen.
                    notificationManager.notify(0, n);
                } else {
                    success = 1;

                    if (outputFile.exists()) {
                        // this file is bad!
                        outputFile.delete();
                    }
                }

                // tell to apprater
                SharedPreferences settings = getSharedPreferences("apprater", MODE_PRIVATE);
                // In the apprater preferences, started_compress is set to 0 and either
                // convert_success or failed_count goes up by one.
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("started_compress", 0);
                String counter = "failed_count";
                if (success == 0) {
                    counter = "convert_success";
                }
                editor.putInt(counter, settings.getInt(counter,0) + 1);
                editor.apply();

                if (success != 0) {
                    Resources res = getResources();
                    String text = res.getString(R.string.bad_file);
                    Toast.makeText(VideoCutActivity.this, text, Toast.LENGTH_LONG).show();
                    // A bad result shows the bad_file text, then posts DelayedPlayRunnable, built
                    // with this task, on the main looper 2500 ms later.
                    final Handler handler = new Handler(Looper.getMainLooper()); //Get a handler that can be used to post to the main thread

                    Runnable runnable = new DelayedPlayRunnable(this); //wait a bit to read failed message
                    handler.postDelayed(runnable, 2500); // Run the runnable in 2.5 sec
                } else {
                    // play/share that file
                    openResult(false);
                }
            }
        }

    }
    
    /**
     * Results other than RESULT_OK are ignored. 1221 is the return from openPlayer, 1222 carries a
     * folder in the dir extra, and 1223 and 1224 carry a file selection of which the first path is
     * used. A non-empty folder or path gets a trailing slash, so out becomes out/, and goes to
     * targetPathDialog when that dialog is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (resultCode == RESULT_OK) {
    		String selectedFilePath = "";
    		
    		if (requestCode == 1221) {
    			Toast.makeText(VideoCutActivity.this, "returned playing video", Toast.LENGTH_LONG).show();
    			if (wasPlaying == true) {
    				// The inline view restarts only if it was playing before the player screen
    				// opened.
    				videoView.reload();
    			}
    			return;
    			
    		} else if (requestCode == 1222) {
    			Bundle extras = data.getExtras();
	            if (extras != null) {
	            	String aDir = extras.getString("dir");
	            	selectedFilePath = aDir;
	            }
    		} else if (requestCode == 1224 || requestCode == 1223) {
    			
    			List<String> selectedList = start_activity.getSelectedFilePaths(VideoCutActivity.this, data);
    			if (!selectedList.isEmpty()) {
	    			selectedFilePath = selectedList.get(0);
    			}
    			if (selectedFilePath == null || selectedFilePath.isEmpty()) {
    				Toast.makeText(VideoCutActivity.this, R.string.str_file_selection_issue, Toast.LENGTH_LONG).show();
    	    		return;
    			}
    			
    		}
    		
    		 // update the setting file and tell to OK button
    		 if (targetPathDialog != null && ! selectedFilePath.isEmpty()) {
    			 if (selectedFilePath.charAt(selectedFilePath.length() - 1) != '/') {
    				 selectedFilePath += "/";
    	         }
    			 targetPathDialog.setTargetPath(selectedFilePath);
    	     }

    	}

    }

    /**
     * Goes back to the file manager screen (start_activity with gotofilemanager) when this screen
     * was opened from it, or else to SelectVideoActivity. It clears the activities above the
     * destination and finishes this one.
     */
    @Override
    public void onBackPressed() {
    	Intent iPlay = null;
        if (fromFileManager == true) {
        	iPlay = new Intent(VideoCutActivity.this, start_activity.class);
        	iPlay.putExtra("gotofilemanager", true);
        } else {
        	iPlay = new Intent(VideoCutActivity.this, SelectVideoActivity.class);
        }
		
        iPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        super.onBackPressed();
        startActivity(iPlay);
        finish();
        
    }

    private SettingsStore prefs = null;
    private ConversionSettings prefsSession = null;
    private boolean fromFileManager = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_cut);
        
        // modify layout
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On screens shorter than 800 pixels, the preview area is fixed at 250 dp and the second
        // spacer replaces the first, using the same cut-off as hideSystemUi.
        if (metrics.heightPixels < 800) {
        	LinearLayout llFrames = (LinearLayout) findViewById(R.id.ll_preview);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llFrames.getLayoutParams();
    		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
    		llFrames.setLayoutParams(params);
    		

        	Space space = (Space) findViewById(R.id.sp_spacer);
        	space.setVisibility(View.GONE);
        	space = (Space) findViewById(R.id.sp_spacer2);
        	space.setVisibility(View.VISIBLE);
        }
        
        // advertisement
        if (PathResolver.isDebugMode() == true) {
        	AdView adView = (AdView) findViewById(R.id.adView);
        	adView.setEnabled(false);
        	adView.setVisibility(View.GONE);
        } else {
        	String className = "VideoCutActivity";
        	bannerAd = new AdController(this, className, R.id.adView, false);
        	interstitialAd = new AdController(this, className, R.string.add_interstitial_id, true);
        	interstitialAd.setDelayMillis(1);
        }
        
        prefs = new SettingsStore(this);
        prefsSession = prefs.getSettings();
        
        // Restores the folder saved under target_path; an empty value means the default folder.
        targetDir = prefs.getString("target_path", "");

        powerManager = (PowerManager) getSystemService(POWER_SERVICE); //Acquire a reference to the system Power Manager
        // The lock is only created here; onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // not yet loaded
        videoInfo.resolution = "0x0";
        videoInfo.duration = "00:00";
        videoInfo.sizeBytes = "0B";

        videoView = (FastVideoView) findViewById(R.id.cv_fastvideo);

		Bundle extras;
		// get arguments
	    LabelHolder data = (LabelHolder) getLastNonConfigurationInstance();
	    if (data != null) {
			videoInfo.path = data.getLabel();

		} else {
			// On a fresh start, the launching intent is expected to carry extras with the path,
			// resolution, size and duration.
			extras = getIntent().getExtras();
			videoInfo.path = extras.getString("videofilename");
			videoInfo.resolution = extras.getString("videoresolution");
			videoInfo.sizeBytes = extras.getString("videosize");
			videoInfo.duration = extras.getString("videoduration");
			fromFileManager = extras.getBoolean("fromfilemanager", false);
		}
		

        videoView.setVideoPath(videoInfo.path);
        
        // Shows the frame at 100 ms, the same start openPlayer uses when nothing is playing.
        videoView.seekTo(100);
        videoView.setDefaultMediaController(this);

        ImageView hiddenTouch = (ImageView) findViewById(R.id.avc_hidden_overlay);
        hiddenTouch.setClickable(true);
        hiddenTouch.setOnClickListener(new HiddenOverlayClickListener(this));

        ((TextView) findViewById(R.id.avc_fullscreen)).setOnClickListener(new VideoCutActionClickListener(this));

        setupRangeSlider();

        // quit
        Button btnQuit = (Button) findViewById(R.id.btnBack);
        btnQuit.setOnClickListener(new BackPressClickListener(this));

        ImageView btnSettings = (ImageView) findViewById(R.id.iv_settings);
        btnSettings.setOnClickListener(new VideoCutSettingsClickListener(this));

        // info
        ImageView btnInfo = (ImageView) findViewById(R.id.iv_info);
        btnInfo.setOnClickListener(new VideoCutInfoClickListener(this));

        // Convert Button to Start Cutting
        Button btnCreate = (Button) findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(new CutStartClickListener(this));

        // toggle for audio extraction
        CheckBox cbAudioOnly = (CheckBox) findViewById(R.id.cb_audio_only);

        cbAudioOnly.setOnClickListener(new CheckBoxClickListener(this, cbAudioOnly));

        // Runs after the extras are read, so the real values are shown.
        showVideoInfo();

        setupSpinners();

        videoView.setOnPreparedListener(new VideoCutPreparedListener(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release(); // Release the wake lock provided by the wakelock manager
        Log.i("VideoView", "In on pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire(); // Acquire the lock
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden again each time this window regains focus, for example after a
        // dialog or another activity closes.
        if (hasFocus) {
            hideSystemUi();
        }

    }


}
