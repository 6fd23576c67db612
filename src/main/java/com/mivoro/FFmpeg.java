/*
 * Wraps native ffmpeg and ffprobe entry points from libraries loaded in the static block. A
 * command string is split on spaces and its SOURCE/TARGET placeholders are replaced. The program
 * name is then prepended, and the native call runs while a separate thread passes progressFilePath
 * to redirectSTDOUT. getProgress and readProgressMap later parse that file. The path is a static
 * shared by every instance and both output threads, so setProgressFilePath must be called before a
 * run to redirect its output. pause, cont and cancel act on the native job through the public
 * wrappers.
 */
package com.mivoro;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.TreeMap;

public class FFmpeg {
    /**
     * Every run deletes this file before starting, so it only ever holds output from the most
     * recent run.
     */
    static String progressFilePath = "/tmp/render_progress.txt";

    static {
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("ffmpeg_interface");
        } catch (final UnsatisfiedLinkError e) {
            // The fallback loads the two core libraries again without the shared C++ runtime; an
            // UnsatisfiedLinkError thrown by this retry is not caught here.
            e.printStackTrace();

            System.loadLibrary("ffmpeg");
            System.loadLibrary("ffmpeg_interface");
        } catch (final ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file backwards one byte at a time from the final byte, counting line breaks until
     * numberOfLastLines is reached, then reverses the collected bytes; for "a\nb\n" and 1 it
     * returns "b\n".
     */
    public static String readLastLine(File file, int numberOfLastLines) {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile(file, "r");
            long fileLength = fileHandler.length() - 1;
            StringBuilder sb = new StringBuilder();
            int line = 0;

            // The loop stops after index 0, so an empty file (length - 1 == -1) never enters the
            // loop and yields "".
            for (long filePointer = fileLength; filePointer != -1; filePointer--) {

                fileHandler.seek(filePointer);
                int readByte = fileHandler.readByte();

                if (readByte == 0xA) {
                    // A break at the very end of the file is not counted, so a final line that
                    // ends in a newline is still returned, terminator included.
                    if (filePointer < fileLength) {
                        line = line + 1;
                    }
                } else if (readByte == 0xD) {
                    if (filePointer < fileLength - 1) {
                        line = line + 1;
                    }
                }
                if (line >= numberOfLastLines) {
                    break;
                }
                // The break that ends the scan is not appended, and each byte is cast straight to
                // char, so multi-byte characters do not survive intact.
                sb.append((char) readByte);
            }

            String lastLine = sb.reverse().toString();
            Log.e("FFMpeg", "LAST_LINE : " + lastLine);
            return lastLine;
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileHandler != null) {
                try {
                    fileHandler.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Changing the path also deletes any file already at the new location.
     */
    public static void setProgressFilePath(String path) {
        progressFilePath = path;
        deleteProgressFile();
    }

    /**
     * Rewrites the array in place: a token starting with SOURCE becomes input plus whatever
     * follows, so "SOURCE_a" with input "/x.mp4" becomes "/x.mp4_a"; TARGET tokens are handled the
     * same way with output.
     */
    private void replacePlaceholders(String[] argv, String input, String output) {
        for (int i = 0; i < argv.length; i++) {
            String subString = "";
            if (argv[i].startsWith("SOURCE")) {
                if (argv[i].length() > 6)
                    subString = argv[i].substring(6);
                argv[i] = input + subString;
            }
            if (argv[i].startsWith("TARGET")) {
                if (argv[i].length() > 6)
                    subString = argv[i].substring(6);
                argv[i] = output + subString;
            }
        }

    }

    public static void deleteProgressFile() {
        File progressFile = new File(progressFilePath);
        if (progressFile.exists())
            progressFile.delete();
    }

    /**
     * Both run and ffprobe expect argv[0] to be the program name, which the *Args methods prepend.
     */
    private native boolean run(String[] argv);

    static native boolean redirectSTDOUT(String[] argv);

    private native boolean ffprobe(String[] argv);

    private native boolean pause();

    private native boolean cont();

    private native boolean cancel();

    private static native void closeSTDOUT();

    /**
     * Splitting on single spaces has no quoting support; empty tokens produced by repeated spaces
     * are dropped. Paths are substituted after the split, so an input such as "/a b.mp4" stays one
     * argument.
     */
    public boolean runFfmpeg(String command, String input, String output) {
        String[] argv;

        String[] split = command.split(" ");
        ArrayList<String> list = new ArrayList<String>();
        int i;

        for (i = 0; i < split.length; i++) {
            if (!split[i].isEmpty()) {
                list.add(split[i]);
            }
        }
        argv = list.toArray(new String[list.size()]);
        replacePlaceholders(argv, input, output);
        return runFfmpegArgs(argv);
    }

    public void cancelProcessing() {
        cancel();
    }

    public boolean runFfprobe(String command, String input, String output) {
        String[] argv;
        String[] split = command.split(" ");
        ArrayList<String> list = new ArrayList<String>();
        int i;

        for (i = 0; i < split.length; i++) {
            if (!split[i].isEmpty()) {
                list.add(split[i]);
            }
        }
        argv = list.toArray(new String[list.size()]);
        replacePlaceholders(argv, input, output);
        return runFfprobeArgs(argv);

    }

    /**
     * Prepends "ffprobe", clears the old progress file, starts the redirect thread, then runs
     * ffprobe synchronously and closes stdout.
     */
    public boolean runFfprobeArgs(String[] argv) {
        String[] ffprobeArgs = new String[argv.length + 1];
        ffprobeArgs[0] = "ffprobe";
        System.arraycopy(argv, 0, ffprobeArgs, 1, argv.length);
        File progressFile = new File(progressFilePath);
        if (progressFile.exists())
            progressFile.delete();

        // The thread is started before the native call and is never joined.
        FfprobeOutputThread ffprobeOutputThread = new FfprobeOutputThread(this);
        ffprobeOutputThread.start();
        boolean result = ffprobe(ffprobeArgs);
        closeSTDOUT();
        try {
            // Waits 500 ms after stdout is closed before returning, giving the redirect thread
            // time to finish writing; runFfmpegArgs has no such pause.
            Thread.sleep(500);
        } catch (InterruptedException ie) {
        }
        return result;
    }

    public boolean runFfmpegArgs(String[] argv) {
        String[] ffmpegArgs = new String[argv.length + 1];
        ffmpegArgs[0] = "ffmpeg";
        System.arraycopy(argv, 0, ffmpegArgs, 1, argv.length);

        File f = new File(progressFilePath);
        if (f.exists())
            f.delete();

        FfmpegOutputThread ffmpegOutputThread = new FfmpegOutputThread(this);
        ffmpegOutputThread.start();
        // Blocks until the native ffmpeg run ends, and closes the redirected stdout afterwards.
        boolean result = run(ffmpegArgs);
        closeSTDOUT();
        return result;
    }

    public void resumeProcessing() {
        cont();
    }

    public void pauseProcessing() {
        pause();
    }

    /**
     * Expects the last line to hold three fields separated by " : " and returns the middle one; "x
     * : 12.5 : y" gives 12.5. A missing file, an empty line or a different field count gives 0.0,
     * while a non-numeric middle field throws NumberFormatException.
     */
    public static double getProgress() {
        File progressFile = new File(progressFilePath);
        if (progressFile.exists()) {
            String line = FFmpeg.readLastLine(progressFile, 1);
            if (line != null && !line.isEmpty()) {
                String[] tp = line.split(" : ");
                if (tp.length == 3) {
                    double time = Double.valueOf(tp[1].trim());
                    return time;
                } else
                    return 0.0;
            } else
                return 0.0;
        } else
            return 0.0;
    }

    /**
     * Parses INI-like output. "[NAME]" sets the prefix and increments a section counter, and
     * "[/NAME]" is skipped. Each key=value line is stored as prefix+counter+":"+key, so "index=0"
     * in the first "[STREAM]" section becomes "STREAM1:index". Lines before any section get the
     * key "0:key".
     */
    public TreeMap<String, String> readProgressMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        File progressFile = new File(progressFilePath);
        try {

            FileInputStream input = new FileInputStream(progressFile);
            Scanner reader = new Scanner(input);
            String prefix = "";
            int i = 0;
            while (reader.hasNextLine()) {
                String line = reader.nextLine();
                int pos;

                pos = line.indexOf('[');
                if (pos == 0) { //Nueva sección o fin de sección
                    if (line.charAt(1) != '/') {
                        prefix = line.substring(1, line.length() - 1);
                        i++;
                    }
                    continue;
                }
                pos = line.indexOf('=');
                // A line whose '=' is at index 0 has no key and is ignored; a repeated key within
                // the same section keeps the last value.
                if (pos > 0) {
                    String key = line.substring(0, pos);
                    String val = line.substring(pos + 1);
                    map.put(prefix + i + ":" + key, val);
                }
            }
            input.close();

        } catch (IOException e) {
        }
        return map;
    }
}
