/*
 * Scans an MP4 file box by box for spherical and stereo tags. readBoxes walks a byte range,
 * recursing into container boxes, the sample description and video sample entries. It sets the
 * tagged and stereoMode fields whenever it meets a matching box. readStereoMetadata resets those
 * fields, runs the walk over the whole file and returns them, so a later match overwrites an
 * earlier one.
 */
package com.mivoro;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the 360 and stereo tags of an MP4 file from its own boxes: a video sample entry's st3d box
 * (stereo mode) and sv3d box, or the spherical-video UUID box of a track.
 */
public class SpatialData {
    /**
     * Compared against the box's 16 UUID bytes written as lowercase hex.
     */
    private static final String SPHERICAL_UUID = "ffcc8263f8554a938814587a02521fdd";
    private static final List<String> CONTAINERS = Arrays.asList("moov", "trak", "mdia", "minf", "stbl");
    private static final List<String> VIDEO_ENTRIES = Arrays.asList("avc1", "avc3", "hvc1", "hev1", "mp4v",
            "s263", "vp08", "vp09", "av01", "encv");

    private int tagged = 0;
    private int stereoMode = 0;

    /**
     * Returns {1 if the file carries spherical or stereo metadata else 0, the stereo mode}, the
     * mode being 0 mono, 1 top-bottom, 2 left-right (3 stereo-custom). An unreadable file gives
     * {0, 0}.
     */
    public int[] readStereoMetadata(String path) {
        tagged = 0;
        stereoMode = 0;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            readBoxes(file, 0, file.length());
        } catch (IOException e) {
            // An error ends the walk early, but any tags already found are still returned.
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
        return new int[] {tagged, stereoMode};
    }

    private void readBoxes(RandomAccessFile file, long start, long end) throws IOException {
        long pos = start;
        // A box header needs at least 8 bytes for its size and type.
        while (pos + 8 <= end) {
            file.seek(pos);
            // The size field is read as an unsigned 32-bit value.
            long size = file.readInt() & 0xffffffffL;
            byte[] fourcc = new byte[4];
            file.readFully(fourcc);
            String type = new String(fourcc, "ISO-8859-1");
            int header = 8;
            // Size 1 means a 64-bit size follows the type. Size 0 means the box runs to the end of
            // the enclosing range.
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // A malformed box ends only this level; the caller carries on after its own enclosing
            // box.
            if (size < header || pos + size > end)
                return;
            long body = pos + header;

            if (CONTAINERS.contains(type)) {
                readBoxes(file, body, pos + size);
            } else if (type.equals("stsd")) {
                // version, flags and entry count come before the sample entries
                readBoxes(file, body + 8, pos + size);
            } else if (VIDEO_ENTRIES.contains(type)) {
                // the fixed fields of a visual sample entry take 78 bytes before its boxes
                readBoxes(file, body + 78, pos + size);
            } else if (type.equals("st3d") && size >= header + 5) {
                // st3d begins with 4 bytes of version and flags, so the stereo mode byte sits at
                // body + 4. The size check above ensures that byte lies inside the box.
                file.seek(body + 4);
                stereoMode = file.readUnsignedByte();
                tagged = 1;
            } else if (type.equals("sv3d")) {
                tagged = 1;
            } else if (type.equals("uuid") && size >= header + 16) {
                byte[] uuid = new byte[16];
                // The read position is still at body, right after the header, so these bytes are
                // the UUID.
                file.readFully(uuid);
                StringBuilder hex = new StringBuilder();
                for (byte b : uuid)
                    hex.append(String.format("%02x", b & 0xff));
                if (hex.toString().equals(SPHERICAL_UUID)) {
                    tagged = 1;
                    // version 1 metadata is XML, e.g. <GSpherical:StereoMode>top-bottom</...>
                    byte[] xml = new byte[(int) Math.min(size - header - 16, 65536)];
                    // Reads the rest of the box after the UUID, capped at 64 KiB.
                    file.readFully(xml);
                    String text = new String(xml, "UTF-8");
                    if (text.contains("top-bottom"))
                        stereoMode = 1;
                    else if (text.contains("left-right"))
                        stereoMode = 2;
                }
            }
            // Also steps over every box not handled above.
            pos += size;
        }
    }
}
