/*
 * Turns on the PIN lock at process start when the "pin_code" setting is set; the setting defaults
 * to false, so the lock stays off until it is switched on in Settings.
 */
package com.jaldarel.periodcalendar;

import android.app.Application;
import android.preference.PreferenceManager;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.jaldarel.periodcalendar.pin_code_screen.PinCodeActivity;

/**
 * Turns the PIN lock on at start while Settings has it enabled ("pin_code").
 */
public class PeriodApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pin_code", false)) {
            LockManager.getInstance().enableAppLock(this, PinCodeActivity.class);
        }
    }
}
