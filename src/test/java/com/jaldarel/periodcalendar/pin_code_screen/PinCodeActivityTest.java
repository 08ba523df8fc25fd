/*
 * Tests the PIN lock built on the lollipin LockManager, driven from the settings list. Tapping row
 * 11 on the settings page opens a dialog whose positive button asks for PinCodeActivity in setting
 * mode and whose negative button turns the lock off. type enters digits on the PIN screen through
 * touch events. restart emulates a fresh launch by clearing the lock manager's singleton and
 * rerunning the application's onCreate, then returns the activity a new MainActivity starts. At
 * that point the lock screen appears only if the lock was left enabled.
 */
package com.jaldarel.periodcalendar.pin_code_screen;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.jaldarel.periodcalendar.AppTestBase;
import com.jaldarel.periodcalendar.MainActivity;
import com.jaldarel.periodcalendar.PeriodApplication;
import com.jaldarel.periodcalendar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinCodeActivityTest extends AppTestBase {

    /**
     * Holds only the keys 0 to 4, indexed by digit value, so type can enter only PINs made of
     * those digits.
     */
    private static final int[] KEYS = {com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_0,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_1, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_2,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_3, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_4};

    private static void type(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            // Subtracting the character '0' turns a digit character into its index, for example
            // '3' becomes 3.
            View key = pinScreen.findViewById(KEYS[digit - '0']);
            long t = SystemClock.uptimeMillis();
            // Each key gets a down event and, 10 ms later, an up event at the same point, which
            // emulates a finger tap rather than calling performClick.
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
            // Advances the main looper by 500 ms so the screen finishes handling one digit before
            // the next one is typed.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void tapPinRow(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_screen_view_pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // The scroll, measure and layout steps are needed because findViewHolderForAdapterPosition
        // returns null for a row that has not been laid out.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_settings);
        list.scrollToPosition(11);
        list.measure(0, 0);
        // Lays the list out in fixed 720 by 1280 bounds so row 11 gets a view holder.
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new start: the lock manager forgets the lock and the application enables it again.
     */
    private static Intent restart() {
        ReflectionHelpers.setStaticField(LockManager.class, "mAppLocker", null);
        ((PeriodApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Returns the activity the freshly built MainActivity started, which is null when nothing
        // was started.
        return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void aPinSetInSettingsIsAskedForAtTheNextStart() {
        saveCycle(3, 28, 5);
        MainActivity main = startMain();
        tapPinRow(main);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The request code is 11 and the type extra is 0 when a PIN is being set. On the unlock
        // screen further down the type is 4.
        assertEquals(11, request.requestCode);
        assertEquals(0, request.intent.getIntExtra("type", -1));

        PinCodeActivity setPin = Robolectric.buildActivity(PinCodeActivity.class, request.intent).setup().get();
        // The same PIN is typed twice, and only after the second entry does the screen finish.
        type(setPin, "1234");
        type(setPin, "1234");
        assertTrue(setPin.isFinishing());
        // Robolectric does not return the result on its own, so RESULT_OK is delivered to the main
        // activity by hand. The main activity reacts by showing the toast checked next.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("PinCode enabled", ShadowToast.getTextOfLatestToast());

        Intent unlock = restart();
        assertEquals(PinCodeActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(4, unlock.getIntExtra("type", -1));
        PinCodeActivity pinScreen = Robolectric.buildActivity(PinCodeActivity.class, unlock).setup().get();
        // A wrong PIN leaves the lock screen open, and the right one then closes it.
        type(pinScreen, "1111");
        assertFalse(pinScreen.isFinishing());
        type(pinScreen, "1234");
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void deleteTurnsTheLockOff() {
        saveCycle(3, 28, 5);
        // The pin_code preference is set and the lock is enabled directly, so the settings row
        // starts from the locked state without going through the set-PIN flow.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pin_code", true).apply();
        MainActivity main = startMain();
        LockManager.getInstance().enableAppLock(main, PinCodeActivity.class);
        tapPinRow(main);
        // The negative button turns off both the lock manager's lock and the pin_code preference.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();

        assertFalse(LockManager.getInstance().isAppLockEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pin_code", true));
        // No lock screen is started after a fresh launch once the lock is off.
        assertNull(restart());
    }
}
