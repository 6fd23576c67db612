/*
 * Holds a fixed array of nine resource identifiers and nine named index constants, numbered 0
 * through 8, each giving the position of one entry in that array.
 */
package com.lormelio.videorangeslider;

public final class RangeSliderStyleable {

    public static final int RangeSlider_leftThumbDrawable = 0;
    public static final int RangeSlider_leftThumbIndex = 1;
    public static final int RangeSlider_lineColor = 2;
    public static final int RangeSlider_lineHeight = 3;
    public static final int RangeSlider_maskColor = 4;
    public static final int RangeSlider_rightThumbDrawable = 5;
    public static final int RangeSlider_rightThumbIndex = 6;
    public static final int RangeSlider_thumbWidth = 7;
    public static final int RangeSlider_tickCount = 8;

    /**
     * Order matters here: RangeSlider_thumbWidth is 7, so it picks the eighth entry, and
     * reordering this array without renumbering the constants shifts every lookup.
     */
    public static final int[] RangeSlider = { 2130968981, 2130968982, 2130968984, 2130968985,
            2130969002, 2130969067, 2130969068, 2130969188, 2130969189 };
}
