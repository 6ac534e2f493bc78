package com.gartaro.lightpad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Drives the app as a user does under Robolectric: starts MainActivity, waits for the device scan,
 * taps a tile of the device list, answers the password popup and taps controls, idling the main
 * looper while it waits (bounded).
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Points the app's device scan (setting lightpad.discovery) at a loopback address for a test. */
    static TestRule scanAt(final String address) {
        return new ExternalResource() {
            private String setting;

            @Override
            protected void before() {
                setting = System.getProperty("lightpad.discovery");
                System.setProperty("lightpad.discovery", address);
            }

            @Override
            protected void after() {
                if (setting == null) System.clearProperty("lightpad.discovery");
                else System.setProperty("lightpad.discovery", setting);
            }
        };
    }

    /** Starts the main screen and waits for its first scan to end. */
    static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForList(main);
        return main;
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Taps the list tile of the first device of the given class and waits for its screen. */
    static <T extends Fragment> T openDevice(final MainActivity main, Class<?> deviceClass, final Class<T> screen)
            throws Exception {
        waitForList(main);
        int position = -1;
        for (int i = 0; i < StickGridViewFragment.data.size() && position < 0; i++) {
            if (deviceClass.isInstance(StickGridViewFragment.data.get(i))) position = i;
        }
        if (position < 0) fail("no " + deviceClass.getSimpleName() + " in the list");
        RecyclerView grid = main.findViewById(R.id.gridView);
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        tap(grid, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return screen.isInstance(f) && f.isResumed();
            }
        });
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Presses and releases a view at its centre. */
    static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void tap(View view, float x, float y) {
        drag(view, x, y, x);
    }

    /** Presses a view at (x, y), moves the finger to (toX, y) and releases it there. */
    static void drag(View view, float x, float y, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        if (toX != x) touch(view, down, down + 20, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, down, down + 50, MotionEvent.ACTION_UP, toX, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Goes back to the device list (the control screen disconnects) and waits for its scan. */
    static void leaveScreen(MainActivity main) throws Exception {
        main.getSupportFragmentManager().popBackStack();
        waitForList(main);
    }

    /** Waits until the device list is on screen again and its scan has ended. */
    static void waitForList(final MainActivity main) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return f instanceof StickGridViewFragment && f.isResumed()
                        && !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing();
            }
        });
    }

    /** Waits for the password popup of the device's screen to show. */
    static Dialog waitPasswordPopup() throws Exception {
        final Dialog[] found = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(R.id.password) != null) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Types the password in the popup and presses its Yes ("No" when password is null). */
    static void answerPasswordPopup(Dialog popup, String password) {
        android.app.AlertDialog alert = (android.app.AlertDialog) popup;
        if (password == null) {
            alert.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        } else {
            EditText field = popup.findViewById(R.id.password);
            assertNotNull(field);
            field.setText(password);
            alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
