/*
 * Checks SpatialData.readStereoMetadata on real MP4 files that the ffmpeg command line writes into
 * a fresh temporary directory. One file is a plain synthetic clip. The other is a
 * top_bottom-tagged Matroska clip stream-copied into MP4, so it must be made after tb.mkv. A file
 * that was never written is also read, and the assertions expect it to give {0, 0} as the plain
 * file does, not an exception.
 */
package com.mivoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** SpatialData on files that Debian's ffmpeg writes with and without a stereo (st3d) box. */
public class SpatialDataTest {
    static void ffmpeg(File dir, String args) throws Exception {
        // The command is split on single spaces, so no argument may itself hold a space; the
        // process runs in dir, so bare file names land there.
        ProcessBuilder pb = new ProcessBuilder(("ffmpeg -v error -y " + args).split(" "));
        // waitFor blocks until ffmpeg ends, and a non-zero exit fails the test before any file is
        // read.
        assertEquals(0, pb.directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void readsStereoModeOfTaggedFileAndNothingFromPlainOne() throws Exception {
        File dir = Files.createTempDirectory("spatial").toFile();
        String src = "-f lavfi -i testsrc=size=64x64:rate=25:duration=1 -c:v libx264 ";
        ffmpeg(dir, src + "plain.mp4");
        ffmpeg(dir, src + "-metadata:s:v stereo_mode=top_bottom tb.mkv");
        // Copying without re-encoding keeps the stream as is, and -strict unofficial lets the MP4
        // muxer write the stereo box carried over from the Matroska tag.
        ffmpeg(dir, "-i tb.mkv -c copy -strict unofficial tb.mp4");
        assertArrayEquals(new int[] {0, 0}, new SpatialData().readStereoMetadata(dir + "/plain.mp4"));
        assertArrayEquals(new int[] {1, 1}, new SpatialData().readStereoMetadata(dir + "/tb.mp4"));
        // none.mp4 is never created in dir, so this covers a path with no file behind it.
        assertArrayEquals(new int[] {0, 0}, new SpatialData().readStereoMetadata(dir + "/none.mp4"));
    }
}
