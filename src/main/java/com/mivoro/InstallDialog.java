/*
 * Builds and shows a share/install prompt dialog and reports to a DismissListener how it was
 * closed. show(Activity, DismissListener) is the entry point: the one-argument show dereferences
 * this.activity, which only the two-argument overload sets. The button and heart listeners all
 * funnel into handleDismiss. A negative dismissal closes the dialog at once and reports false. A
 * positive one scales and fades the heart, then DismissDelayedRunnable closes the dialog 1600 ms
 * later and reports true.
 */
package com.mivoro;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mp.format.video.converter.R;

public class InstallDialog {
    private Activity activity = null;
    /**
     * Package-private so that DismissDelayedRunnable can close the dialog and notify the listener.
     */
    Dialog dialog = null;
    DismissListener dismissListener = null;

    public interface DismissListener {
        public void onDismiss(boolean okay);
    }

    /**
     * Ensures only one delayed dismissal is scheduled, however many times a positive dismissal
     * fires.
     */
    private boolean animationStarted = false;
    private ImageView heartView = null;

    public void show(Activity activity, DismissListener listener) {
        this.activity = activity;
        this.dismissListener = listener;
        show(this.activity);
    }

    /**
     * The heart grows from scale 0 to 2 while fading from alpha 1 to 0, with all three animators
     * running together for 1500 ms.
     */
    private void playHeartAnimation() {
        heartView.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) dialog.findViewById(R.id.iv_heart1);
        iv.setVisibility(View.VISIBLE);

        heartView.bringToFront();
        FrameLayout rl = (FrameLayout) dialog.findViewById(R.id.fl_share_me);
        rl.invalidate();
        // create the animators for X , Y, and Alpha
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(heartView, "scaleX", 0, 2.0f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(heartView, "scaleY", 0, 2.0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(heartView, "alpha", 1.0f, 0f);
        // set the animation duration for all animations
        animScaleX.setDuration(1500);
        animScaleY.setDuration(1500);
        animAlpha.setDuration(1500);
        // create an animation set object
        AnimatorSet animSet = new AnimatorSet();
        // add all the animations to the set
        animSet.play(animScaleX).with(animScaleY).with(animAlpha);
        // start the animation
        animSet.start();
        // Repeated triggers restart the animation but return here without scheduling a second
        // dismissal.
        if (animationStarted) {
            return;
        }
        // dismiss the dialog once the animation has run
        animationStarted = true;
        // 1600 ms lets the 1500 ms animation finish before the dialog closes.
        new Handler(Looper.getMainLooper()).postDelayed(new DismissDelayedRunnable(this), 1600);
    }

    /**
     * okay selects between the animated, delayed close (true) and an immediate close that reports
     * false.
     */
    void handleDismiss(boolean okay) {
        if (okay) {
            playHeartAnimation();
        } else {
            dialog.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss(okay);
            }
        }
    }

    public void show(Activity activity) {
        // The result is discarded, and this call throws NullPointerException if this.activity was
        // never set.
        this.activity.getPackageName();
        // The dialog is built on the passed activity, while the background color is read from
        // this.activity's resources.
        Dialog dialog = new Dialog(activity);
        this.dialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.install_file_manager);

        // A NullPointerException here is swallowed, so the dialog still shows with its default
        // background.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.light_blue)));
        } catch (final NullPointerException ignore) {
        }

        final Button button = (Button) dialog.findViewById(R.id.btn_install);
        button.setOnClickListener(new InstallClickListener(this));

        final Button dismissButton = (Button) dialog.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(new DismissClickListener(this));

        heartView = (ImageView) this.dialog.findViewById(R.id.iv_heart);
        heartView.setOnTouchListener(new HeartTouchListener(this));

        String text = this.dialog.getContext().getResources().getString(R.string.please_share_this_app);
        final TextView tv = (TextView) this.dialog.findViewById(R.id.tv_share_this_app);
        // The string resource is parsed as HTML markup before display.
        tv.setText(Html.fromHtml(text));

        dialog.show();
    }
}
