/*
 * Supplies the app's callbacks to the lollipin AppLockActivity base. The forgot-PIN action only
 * shows a message, and the failure and success callbacks add nothing of their own.
 */
package com.jaldarel.periodcalendar.pin_code_screen;

import android.widget.Toast;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.jaldarel.periodcalendar.R;

/**
 * The PIN screen. The "type" extra picks the step: 0 set a PIN, 2 change it, 4 unlock. A wrong
 * PIN keeps the screen open.
 */
public class PinCodeActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        Toast.makeText(this, R.string.pin_code_forgot, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }
}
