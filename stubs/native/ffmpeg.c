/*
 * Stand-in for libffmpeg.so, the FFmpeg build that com.mivoro.FFmpeg loads before its JNI library.
 * Nothing calls into it: the JNI stand-in (ffmpeg_interface.c) runs the system's ffmpeg and
 * ffprobe programs instead. It exists so that System.loadLibrary("ffmpeg") finds a library.
 */
int ffmpeg_stand_in_loaded = 1;
