package video.format.converter.view;

import com.lormelio.videorangeslider.RangeSlider;

/**
 * React to range of clip being changed.
 *
 */
class RangeChangeListener implements RangeSlider.OnRangeChangeListener
{
	final ShareVideoActivity instance;
	RangeChangeListener(final ShareVideoActivity ctx) { this.instance = ctx; }

	@Override
	public void onRangeChange(final RangeSlider rangeSlider, 
			final int leftPinIndex, final int rightPinIndex) 
	{
		// The pin index is treated as parts in 10000 of the duration: 2500 of 60000 ms seeks to
		// 15000 ms.
		double timeRatio = leftPinIndex / 10000.0;
		long pos = (long) (timeRatio * ShareVideoActivity.durationMs);
		if (ShareVideoActivity.startPinIndex != leftPinIndex)
			instance.videoView.seekTo((int) pos);
		// A seek runs only when the pin moves.
		ShareVideoActivity.startPinIndex = leftPinIndex;
	}
}
