/*
 * Decides on each app launch whether to show a five-star rating dialog and drives that dialog once
 * it is open. onAppLaunch stores the activity and the force flag in static fields, updates
 * counters in the "apprater" preferences and may call showRateDialog. showRateDialog builds the
 * dialog, keeps it in the static dialog field and attaches the star and button listeners. The
 * static helpers below read those shared activity and dialog fields, so they work only after
 * onAppLaunch has stored the activity and showRateDialog has built the dialog.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.util.PathResolver;
import mp.format.video.converter.R;

/*
    App Rater
     The dialog with rating stars

    The rating dialog is shown if it is forced, or if the user has not
    opted out, has at least two more successful than failed conversions
    and the launch count modulo 4 is 3.
*/
public class AppRater {

    /**
     * Set by onAppLaunch and used later by openStore, sendFeedback and onButtonClick to start
     * intents and read resources.
     */
    private static start_activity activity;
    private static boolean forceShow;
    private static String appName = "";
    /**
     * Package-private so RateButtonListener can pass it to openStore; it is refilled from the
     * activity on each onAppLaunch call.
     */
    static String packageName = "";
    /**
     * The dialog currently shown; each showRateDialog call replaces it, and every static view
     * helper reads it.
     */
    static Dialog dialog;

    //Shows the rating dialog.
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        dialog = new Dialog(context);

        dialog.setTitle(context.getResources().getString(R.string.rate) + " " + appName);
        dialog.setContentView(R.layout.app_rater);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.semi_blue)));

        TextView tv_ifyou = (TextView) dialog.findViewById(R.id.tv_ifyou);
        tv_ifyou.setText(context.getResources().getString(R.string.ifyouenjoy) + " " + appName + ", " + context.getResources().getString(R.string.plsrate));

        TextView tv_rate = (TextView) dialog.findViewById(R.id.tv_rate);
        tv_rate.setText(context.getResources().getString(R.string.rate) + " " + appName);

        // The extra file-manager row is made visible only when PathResolver reports that package
        // as not enabled; otherwise the row keeps the layout's default visibility.
        if (!PathResolver.isPackageEnabled("com.mivoro.FileManager", context.getPackageManager())) {
            LinearLayout ll_filemanager = (LinearLayout) dialog.findViewById(R.id.ll_filemanager);
            ll_filemanager.setVisibility(View.VISIBLE);

            ImageButton ib_filemanager = (ImageButton) dialog.findViewById(R.id.ib_filemanager);
            ib_filemanager.setOnClickListener(new FileManagerListener());
        }
        ImageButton ib_rate = (ImageButton) dialog.findViewById(R.id.ib_rate);
        // The editor passed in is the one onAppLaunch commits after this call returns, so
        // listeners that hold it can still write dontshowagain on a later click.
        ib_rate.setOnClickListener(new DontShowAgainListener(editor, dialog));

        Button btn_rate = (Button) dialog.findViewById(R.id.btn_rate);
        btn_rate.setText(context.getResources().getString(R.string.rate) + " " + appName);
        btn_rate.setOnClickListener(new RateButtonListener(editor, dialog));

        Button btn_dismissdialog = (Button) dialog.findViewById(R.id.btn_dismiss);
        btn_dismissdialog.setOnClickListener(new RaterDismissListener(dialog));

        // Stars get their click listeners before show, so a tap can choose a rating as soon as the
        // dialog appears.
        setStarListeners(dialog);

        dialog.show();
    }

    public static void onAppLaunch(final start_activity active, boolean force) {

        activity = active;
        forceShow = force;

        packageName = activity.getPackageName();

        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // A forced call skips both the opt-out flag and the conversion balance check. The early
        // returns here also skip the launch counter below, so launches are counted only once the
        // user qualifies.
        if (!forceShow) {
            final boolean dontshow = prefs.getBoolean("dontshowagain", false);

            // If the user have rated the app do not show again
            if (dontshow)
                return;

            // The balance must be at least 2. For example, 5 successes and 3 failures give 2, so
            // the method goes on; 4 and 3 give 1, so it returns.
            final int success = prefs.getInt("convert_success", 0);
            final int failed = prefs.getInt("failed_count", 0);

            // The user haven't converted at least two more files than failed
            if ((success - failed) < 2)
                return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        // The counter becomes 1 on the first counted launch; with the modulo test below, the
        // dialog appears on counts 3, 7, 11 and so on.
        final long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // A value of 0 means the key was never written, so the first counted launch stores the
        // current time.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        Long date_lastRated = prefs.getLong("date_lastrated", 0);
        if (date_lastRated == 0) {
            date_lastRated = System.currentTimeMillis();
            editor.putLong("date_lastrated", date_lastRated);
        }

        // The dialog opens when the launch count satisfies count % 4 == 3, or whenever the call is
        // forced; date_lastrated is refreshed each time it is shown.
        if ((launch_count % 4 == 3 && System.currentTimeMillis() >= date_lastRated + 0) || forceShow) {
            // Get application name
            appName = PathResolver.getAppName(activity);

            editor.putLong("date_lastrated", System.currentTimeMillis());
            showRateDialog(activity, editor);
        }

        // Commits the launch count and timestamps now; the listeners later commit their own writes
        // separately on the same editor.
        editor.commit();
    }

    /**
     * Tries the market: URI first and falls back to the web store page only if no activity can
     * handle the first intent.
     */
    static void openStore(final String appPackageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Fills stars 1 to count and empties the rest, tagging them 1 for filled and 10 for empty,
     * which getSelectedRating reads. count must be 0 to 5 because it indexes the five-element
     * array; for example, count 3 tags stars 1 to 3 with 1 and stars 4 and 5 with 10.
     */
    static void onButtonClick(int count) {
        final int[] star_id = new int[]{R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) dialog.findViewById(star_id[i]);
            iv.setImageResource(R.drawable.single_star_1);
            iv.setTag(1);
        }

        final Button btn_rate = (Button) dialog.findViewById(R.id.btn_rate);
        btn_rate.setEnabled(true);
        // With four or five stars, the feedback views are hidden and the button label goes back to
        // the rate text, which undoes the send-feedback state left by an earlier low choice.
        if (count >= 4) {
            final TextView tv_feedback = (TextView) dialog.findViewById(R.id.tv_feedback);
            tv_feedback.setVisibility(View.GONE);

            final EditText et_feedback = (EditText) dialog.findViewById(R.id.et_feedback);
            et_feedback.setVisibility(View.GONE);

            btn_rate.setText(activity.getResources().getString(R.string.rate) + " " + appName);
        }

        for (int i = count; i < 5; i++) {
            final ImageView iv = (ImageView) dialog.findViewById(star_id[i]);
            iv.setImageResource(R.drawable.single_star_0);
            iv.setTag(10);
        }
    }

    private static void setStarListeners(Dialog dialog) {
        if (dialog == null)
            return;

        ImageView iv1 = (ImageView) dialog.findViewById(R.id.iv_star1);
        ImageView iv2 = (ImageView) dialog.findViewById(R.id.iv_star2);
        ImageView iv3 = (ImageView) dialog.findViewById(R.id.iv_star3);
        ImageView iv4 = (ImageView) dialog.findViewById(R.id.iv_star4);
        ImageView iv5 = (ImageView) dialog.findViewById(R.id.iv_star5);

        iv1.setOnClickListener(new OneStarListener());
        iv2.setOnClickListener(new TwoStarsListener());
        iv3.setOnClickListener(new ThreeStarsListener());
        iv4.setOnClickListener(new FourStarsListener());
        iv5.setOnClickListener(new FiveStarsListener());
    }

    /**
     * Returns the index of the first star tagged 10, or 5 if none is. For example, after a
     * three-star tap, star 4 is the first tagged 10, so the result is 3. The int cast needs an
     * Integer tag on every star it checks, and onButtonClick sets those tags.
     */
    static int getSelectedRating() {
        final int[] star_rid = new int[]{R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};

        int i = 0;
        for (i = 0; i < star_rid.length; i++) {
            final ImageView iv = (ImageView) dialog.findViewById(star_rid[i]);

            if ((int) iv.getTag() == 10) {
                break;
            }
        }

        return i;
    }

    static void sendFeedback() {
        final EditText et_feedback = (EditText) dialog.findViewById(R.id.et_feedback);

        final String str = et_feedback.getText().toString();
        // The body pairs the selected star count with the typed text, for example "RATING=2\n
        // TEXT: too slow".
        final String body = String.format("RATING=%d\n TEXT: %s", getSelectedRating(), str);

        final String email = "feedback@mail.example";
        final String subject = "Feedback from MP4VideoConverter";

        // Sending is handed to the activity, which gets the address, subject and body.
        activity.submitFeedback(email, subject, body);
    }

    /**
     * Both buttons are disabled so the thank-you state cannot trigger a second send or dismiss;
     * RateButtonListener schedules the actual dismissal.
     */
    static void showThankYou() {
        ((Button) dialog.findViewById(R.id.btn_rate)).setEnabled(false);
        ((Button) dialog.findViewById(R.id.btn_dismiss)).setEnabled(false);

        ((EditText) dialog.findViewById(R.id.et_feedback)).setVisibility(View.GONE);

        final TextView tv_feedback = (TextView) dialog.findViewById(R.id.tv_feedback);
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_feedback.getLayoutParams();
        // The height is set in raw pixels, not scaled for screen density.
        lp.height = 110;
        tv_feedback.setLayoutParams(lp);
        tv_feedback.setText(R.string.thank_you);
    }
}
