/*
 * The start run: Android's part, played by Robolectric. Starts Logo_Page as the launcher does on a
 * fresh install, then follows each activity the app starts, creating it with the intent the app
 * gave. For each screen it prints the activity's name and the text its views show once the screen
 * has loaded, then performs the taps named on the command line (view id names) in order.
 * Run through stubs/start.sh, which starts the backend replacement and sets backend.url.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderix.mythoughtsandstories.Logo_Page;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    public static void main(String[] args) {
        // Retrofit hands its callbacks to Android's main thread only on "Dalvik".
        System.setProperty("java.vm.name", "Dalvik");
        // The test runs in Robolectric's own class loader: the taps reach it as a property.
        System.setProperty("start.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getException() instanceof AssertionError ? failure.getMessage() : failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    Dialog shownDialog;
    String shownToast;

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorderix.mythoughtsandstories.com.squareup.picasso");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Logo_Page.class);
        open(launcher);
        for (String tap : System.getProperty("start.taps", "").split(" ")) {
            if (tap.isEmpty()) {
                continue;
            }
            View view = find(tap);
            if (view == null) {
                throw new AssertionError("-- no view '" + tap + "' on " + current().getClass().getSimpleName());
            }
            System.out.println("-- tap " + tap);
            view.performClick();
            follow(false);
        }
    }

    Activity current() {
        return screens.get(screens.size() - 1).get();
    }

    void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            // The old screen is paused and stopped before the new one is created, whereas Android
            // stops it only after the new activity has resumed.
            screens.get(screens.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(type, intent).setup());
        follow(true);
    }

    /**
     * Lets the screen load and prints it (after a tap, only if the tap opened nothing), then opens
     * what it started or goes back past finished screens.
     */
    void follow(boolean opened) throws Exception {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!current().isFinishing() && (opened || next == null)) {
            print();
        }
        // An intent for another package, or one with no component, is only printed and dropped
        // here; Android would instead start the matching activity of another app.
        while (next != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
            System.out.println("-- outside the app: " + next);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            open(next);
            return;
        }
        while (screens.size() > 1 && current().isFinishing()) {
            screens.remove(screens.size() - 1).destroy();
            screens.get(screens.size() - 1).start().resume();
            settle();
            print();
        }
    }

    /** Runs the main thread until what the screen shows has not changed for a second (20 s at most). */
    void settle() throws InterruptedException {
        String last = null;
        long stableSince = System.currentTimeMillis(), deadline = stableSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            String now = text(current().getWindow().getDecorView()) + text(dialog());
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
        }
    }

    View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    void print() {
        System.out.println("== " + current().getClass().getSimpleName());
        System.out.print(text(current().getWindow().getDecorView()));
        if (dialog() != null && ShadowDialog.getLatestDialog() != shownDialog) {
            shownDialog = ShadowDialog.getLatestDialog();
            System.out.println("-- dialog:");
            System.out.print(text(dialog()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(shownToast)) {
            shownToast = toast;
            System.out.println("-- toast: " + toast);
        }
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", " / ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first visible view with that id name, in the dialog shown first, then on the screen. */
    View find(String name) {
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        for (View root : new View[] {dialog(), current().getWindow().getDecorView()}) {
            View view = root == null || id == 0 ? null : find(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
