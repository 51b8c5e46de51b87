package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.R;

/**
 * Alerts shown to the user: a message dialog, the notification sound and a short vibration.
 */
public class Alerte {

    /**
     * Shows the message in a dialog titled as a success or a failure, closed by its OK button.
     * Must be called on the UI thread.
     */
    public static void getAlerte(Activity activity, Boolean success, String message) {
        // The success flag only chooses the title; the message is shown as given.
        String title = activity.getResources().getString(success ? R.string.success : R.string.erreur);
        // The activity is the dialog's window context, so it must still be running when this is
        // called.
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Plays the default notification sound once.
     */
    public static void playSoundNotification(Context context) {
        // getRingtone returns null when no sound can be resolved, for example when no default
        // notification sound is set. Each call builds and plays a new Ringtone.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();
    }

    /**
     * Vibrates for ms milliseconds; does nothing on a device without a vibrator.
     * Needs the android.permission.VIBRATE permission in the manifest.
     */
    public static void vibrate(Context context, int ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // VibrationEffect exists only from API 26. createOneShot throws IllegalArgumentException
        // when ms is 0 or less.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}
