/*
 * Static helpers shared across the app: a day length used for the database's date arithmetic, a
 * debug-log wrapper, intents for a feedback email and the store page, a rating dialog, and a
 * mapping from entry keys to drawables. Cycle settings are read from the default SharedPreferences
 * with fallback values. The ovulation and fertile-window helpers all derive from
 * getLutealPhaseLength, so changing it shifts all three together.
 */
package com.jaldarel.periodcalendar.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.jaldarel.periodcalendar.R;

public class PeriodUtils {

    /**
     * Tag shared by every log call that goes through log.
     */
    public static String TAG = "STP";
    /**
     * 24 × 60 × 60 × 1000 ms. Adding n of it to an epoch time moves exactly n × 24 hours.
     */
    public static long DAY_MILLIS = 86400000L;

    /**
     * Opens a chooser for a plain-text message with the recipient and a subject taken from
     * resources, and an empty body.
     */
    public static void sendEmail(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String[] recipients = {"feedback@developer.example"};
        send.putExtra(Intent.EXTRA_EMAIL, recipients);
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.conact_us_subject));
        send.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(send, ""));
    }

    public static void log(String info) {
        Log.d(TAG, info);
    }

    /**
     * Maps the string keys for symptom, flow, mood and intimacy entries to drawables. An unknown
     * key falls back to reports_weight, and a null key throws NullPointerException, because switch
     * on a String calls hashCode.
     */
    public static int getSymptomDrawable(String type) {
        int output = R.drawable.reports_weight;
        switch (type) {
            case "stomach_spasm":
                output = R.drawable.symptom_spasm;
                break;
            case "head_ache":
                output = R.drawable.symptom_head_ache;
                break;
            case "back_ache":
                output = R.drawable.symptom_back_ache;
                break;
            case "akne":
                output = R.drawable.symptom_akne;
                break;
            case "nausea":
                output = R.drawable.symptom_nausea;
                break;
            case "tired":
                output = R.drawable.symptom_tire;
                break;
            case "temperature":
                output = R.drawable.symptom_temperature;
                break;
            case "chest_sensitivity":
                output = R.drawable.symptom_breast;
                break;
            case "light":
                output = R.drawable.flow_light;
                break;
            case "medium":
                output = R.drawable.flow_medium;
                break;
            case "heavy":
                output = R.drawable.flow_heavy;
                break;
            case "spotting":
                output = R.drawable.flow_spotting;
                break;
            case "normal":
                output = R.drawable.mood_normal;
                break;
            case "good":
                output = R.drawable.mood_good;
                break;
            case "happy":
                output = R.drawable.mood_happy;
                break;
            case "in_love":
                output = R.drawable.mood_in_love;
                break;
            case "changeable":
                output = R.drawable.mood_changing;
                break;
            case "sad":
                output = R.drawable.mood_sad;
                break;
            case "cry":
                output = R.drawable.mood_crying;
                break;
            case "depressed":
                output = R.drawable.mood_depressed;
                break;
            case "nervous":
                output = R.drawable.mood_nervious;
                break;
            case "angry":
                output = R.drawable.mood_angry;
                break;
            case "protected":
                output = R.drawable.intim_protected;
                break;
            case "unprotected":
                output = R.drawable.intim_unprotected;
                break;
            case "orgasm":
                output = R.drawable.intim_orgasm_yes;
                break;
            case "no_orgasm":
                output = R.drawable.intim_orgasm_no;
                break;
        }
        return output;
    }

    /**
     * Uses the market: scheme for this package, and shows a toast instead of crashing when no app
     * can handle it.
     */
    public static void openMarket(Context context) {
        String url = "market://details?id=" + context.getPackageName();
        Uri intentUri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the dialog's threshold is cleared, opens this package's store web page, dismisses the
     * dialog and sets isRated. Submitting the feedback form also sets isRated. apply writes
     * asynchronously, so neither listener waits on storage.
     */
    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        new RatingDialog.Builder(context)
                .threshold(3.0f)
                .session(3)
                .title(context.getString(R.string.rate_us_title))
                .formTitle(context.getString(R.string.rate_us_submit_feedback))
                .formHint(context.getString(R.string.rate_us_form_hit))
                .formSubmitText(context.getString(R.string.rate_us_submit))
                .formCancelText(context.getString(R.string.rate_us_cancel))
                .positiveButtonText(context.getString(R.string.rate_us_maybe_later))
                .negativeButtonText(context.getString(R.string.rate_us_never))
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog dialog, float rate, boolean thankEnabled) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        context.startActivity(intent);

                        dialog.dismiss();
                        prefs.edit().putBoolean("isRated", true).apply();
                    }
                }).onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(final String feedback) {
                        prefs.edit().putBoolean("isRated", true).apply();
                    }
                })
                .build()
                .show();
    }

    /**
     * The stored luteal_phase defaults to 14, and one is subtracted, so the default result is 13.
     * It is used as a day offset from the period start.
     */
    public static int getLutealPhaseLength(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("luteal_phase", 14) - 1;
    }

    /**
     * Flow length in days, 5 when no value has been saved.
     */
    public static int getFlowTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("flow_time", 5);
    }

    /**
     * Cycle length in days, 28 when no value has been saved.
     */
    public static int getCycleLength(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cycle", 28);
    }

    /**
     * The ovulation day as days after the period start, the day the Calendar page marks.
     */
    public static int getOvulationDay(Context context) {
        // With the default luteal setting this is 14 − 1 = 13.
        return getLutealPhaseLength(context);
    }

    /**
     * Default example: 13 − 4 = 9, so the window opens at day offset 9.
     */
    public static int getFertileWindowStart(Context context) {
        return getLutealPhaseLength(context) - 4;
    }

    /**
     * Default example: 13 + 2 = 15, so the window runs from offset 9 through 15, around ovulation
     * at 13.
     */
    public static int getFertileWindowEnd(Context context) {
        return getLutealPhaseLength(context) + 2;
    }
}
