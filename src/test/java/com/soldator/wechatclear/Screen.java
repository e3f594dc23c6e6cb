/*
 * Helpers that drive the app's screens under Robolectric for the other tests. pace and close
 * bracket a test: pace pauses Choreographer and resets global UI state, and close undoes that and
 * closes the user database. Between them, frame is the single step that run and until repeat. It
 * draws the activity and any showing dialog so that animated drawables start, sleeps so that
 * background threads progress, then advances the main looper by 50 ms. waitUntil advances the
 * looper without drawing. The query helpers (texts, find, column, row, switchOf) walk the view
 * tree using visibility, and for texts also alpha and bounds, to report only what a user would
 * see.
 */
package com.soldator.wechatclear;

import com.dratevio.user_module.pay.UserSession;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dratevio.user_module.viewmodel.UserViewModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's side of the app's screens under Robolectric: it draws frames (animated vectors start
 * on their first software frame), lets time and the app's background threads run, starts the
 * activity that the app asked for, answers the storage permission prompt, writes the files a test
 * needs and reads what shows.
 */
public final class Screen {
    /**
     * One small shared software canvas; only the draw call on animated drawables matters, not what
     * ends up in the bitmap.
     */
    private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));

    /**
     * A phone's screen for a freshly started app: touch mode, frames only as the host lets time
     * pass (otherwise an animation that restarts itself, the clean dialog's, keeps the looper from
     * ever resting), and Material's snackbar queue as a new process has it (a snackbar left over
     * from an earlier test would hold back every later one).
     */
    public static void pace() throws ReflectiveOperationException {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // With Choreographer paused, frames advance only when the looper's clock is moved by frame
        // or waitUntil.
        ShadowChoreographer.setPaused(true);
        // Reaches the static singleton field by reflection and sets it to null, dropping whatever
        // queued or showing snackbar an earlier test left in it.
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** Back to Robolectric's own pace for the tests that follow, with the app's user database closed by each of its users. */
    public static void close() {
        while (UserSession.INSTANCE.getDatabase() != null) UserSession.INSTANCE.closeDatabase();
        // Undoes pace in reverse order so that later tests in the same JVM start from
        // Robolectric's defaults.
        ShadowChoreographer.setPaused(false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Draws the activity and a showing dialog, then lets ms of time pass, 50 ms a frame. */
    public static void run(Activity activity, long ms) throws InterruptedException {
        // ms is rounded up to whole 50 ms frames: run(a, 0) draws nothing, and run(a, 120) draws
        // three frames at t = 0, 50 and 100.
        for (long t = 0; t < ms; t += 50) {
            frame(activity);
        }
    }

    /** Runs frames until done holds (at most 20 s of real time). */
    public static void until(Activity activity, BooleanSupplier done) throws InterruptedException {
        // At most 400 frames, each with 10 ms of sleep and 50 ms of looper time. Unlike waitUntil,
        // this returns silently if done never holds, so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            frame(activity);
        }
    }

    /**
     * Runs the main looper, moving its clock on (the app posts delayed work), while the app's
     * background threads work, until done holds; fails the test if it still does not after 10 s.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms sleep, so about 10 s of real time and 25 s of looper time. The
        // sleep lets the app's worker threads post their results before the looper runs them.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks done once more after the loop, so a condition that became true on the last round
        // still passes.
        assertTrue("waited 10 s in vain", done.getAsBoolean());
    }

    /**
     * The dialog is drawn after the activity because it is a separate window with its own decor
     * view.
     */
    private static void frame(Activity activity) throws InterruptedException {
        draw(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView());
        }
        // The short sleep comes before idling so that work posted from other threads during this
        // frame is due when the looper runs.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Draws the animated pictures that show (view animations run on the looper alone). */
    private static void draw(View view) {
        // An invisible view hides its whole subtree, so the walk stops here and no hidden
        // animation is started.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only drawables that are Animatable are drawn; static pictures do not need it.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof Animatable) {
            ((ImageView) view).getDrawable().draw(CANVAS);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The activity that the given one started, created as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so each started activity is
        // returned once. The caller must make sure the app has started one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so T is whatever the app launched and the
        // cast is unchecked.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user allows storage access in the system prompt. */
    public static void grantStorage(Activity activity) {
        // Grants the permission before answering, so that the app's own checkSelfPermission sees
        // it as allowed when it handles the result.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // Consumes the prompt's intent so that a later next() returns the app's own activity
        // rather than the prompt.
        shadowOf(activity).getNextStartedActivity(); // the system's prompt
        // Answers only if the app actually requested a permission; with none pending, only the
        // grant takes effect.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /** FileProvider keeps the roots it read first in a static cache; each test has its own storage folder, so a
     *  test that shares files clears it before and after. */
    public static void resetFileProvider() {
        // Swaps in an empty map instead of clearing the old one, so no roots cached by an earlier
        // test remain.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    /** Writes a file (and its folders) under dir, last modified at the given second. */
    public static File file(File dir, String name, byte[] data, long seconds) throws IOException {
        File f = new File(dir, name);
        // Creates the missing parent folders, for example "voice2/x/y" for "voice2/x/y/c".
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        // Seconds become milliseconds: 1_600_000_000 s is stored as 1_600_000_000_000 ms.
        f.setLastModified(seconds * 1000);
        return f;
    }

    /** The texts the activity shows (and those of a showing dialog), in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view with zero alpha counts as hidden along with its children, even if it is VISIBLE.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Checkable views get their state as a prefix: a checked switch labelled "Auto" reads
            // "[x] Auto", an unchecked one "[ ] Auto".
            texts.add(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text : text);
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            // An image with a description is reported as "[description]"; a text view with empty
            // text adds nothing but its children are still walked.
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a child that lies wholly outside its parent (a guide page beside the current
                // one, a hidden bottom sheet) is not on the screen
                boolean inside = child.getRight() > group.getScrollX() && child.getLeft() < group.getScrollX() + group.getWidth()
                        && child.getBottom() > group.getScrollY() && child.getTop() < group.getScrollY() + group.getHeight();
                // A group with width 0 has not been laid out, so its children have no meaningful
                // bounds and are all walked. Example: in a laid-out pager 1080 px wide with
                // scrollX 0, a page whose left edge is 1080 fails the inside test and is skipped.
                if (inside || group.getWidth() == 0) {
                    collect(child, texts);
                }
            }
        }
    }

    /** The first shown view under root whose text is the given one (a key, a row, a button). */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters only, so text with styling spans still matches the
        // plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first, children in order, so the first match in drawing order wins. Unlike
        // collect, this ignores alpha and bounds.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the view with this id in each laid-out row, top to bottom. */
    public static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows the RecyclerView currently has as children are read, so rows scrolled out of
        // view are missing. Every row must contain a TextView with this id.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Finds the row by adapter position; the position must be laid out, or there is no holder to
     * read itemView from.
     */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses the keys of a PIN pad one by one. */
    public static void type(View pad, String digits) {
        // Each digit is looked up by its text under pad and clicked, so every key from 0 to 9 that
        // is used must show as a TextView with exactly that digit.
        for (char digit : digits.toCharArray()) {
            find(pad, String.valueOf(digit)).performClick();
        }
    }

    /** The switch of a settings row. */
    public static CompoundButton switchOf(View row) {
        // Looks only at the row's direct children and returns the first checkable one, or null.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) ((ViewGroup) row).getChildAt(i);
            }
        }
        return null;
    }

    /** Counts the Vip posts that the screen's user view model gets from now on: each user sync (the start's,
     *  a refresh's, a logout's) ends in one, after its own database work. */
    public static int[] vipPosts(FragmentActivity activity) {
        // A one-element array lets the anonymous observer increment a count that the caller keeps
        // reading.
        final int[] posts = {0};
        // observeForever is never removed, so counting goes on for the life of the activity's view
        // model.
        ViewModelProviders.of(activity).get(UserViewModel.class).getVipLiveData().observeForever(new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object vip) {
                posts[0]++;
            }
        });
        return posts;
    }
}
