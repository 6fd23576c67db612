/*
 * Periodic task that reads FFmpeg's progress and scales it against owner.percent before passing it
 * to the owner. While owner.running is true, it blinks the status text until progress reaches 0.2,
 * then shows the wait text and clears running. If the native call fails, progress stays 0.
 */
package video.format.converter.view;

import android.widget.TextView;

import com.mivoro.FFmpeg;

import mp.format.video.converter.R;

class ProgressUpdater implements Runnable {
	final TransProgressDialog owner;

	ProgressUpdater(TransProgressDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void run() {
		double progress = 0;
		try {
			progress = FFmpeg.getProgress();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}  catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		if (owner.percent < 100) {
			// Example: percent 50 and a raw value of 25 give 25 / 50 * 100 = 50. When percent is
			// 100 or more, the raw value passes through unchanged.
			progress = progress / owner.percent;
			progress *= 100;
		}

		owner.updateProgress(progress);
		if (owner.running) {
			TextView tx = (TextView) owner.findViewById(R.id.txt_dia);
			if (progress < 0.2f) {
				// blink the text while no progress is reported yet
				if (owner.updateCount++ >= 0)
					tx.setTextColor(owner.getContext().getResources()
							.getColor(R.color.blue2));
				else
					tx.setTextColor(owner.getContext().getResources()
							.getColor(R.color.white));
				// The counter is compared before it is incremented. Starting from -3, it gives
				// three white calls (-3, -2, -1), then three blue ones (0, 1, 2), then resets to
				// -3.
				if (owner.updateCount >= 3) {
					owner.updateCount = -3;
				}
			} else {

				tx.setText(R.string.str_wait);

				tx.setTextColor(owner.getContext().getResources()
						.getColor(R.color.white));
				owner.running = false;
			}

		}
	}
}
