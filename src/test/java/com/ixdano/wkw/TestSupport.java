/*
 * Helpers shared by the Robolectric tests. waitFor drives the main looper until a condition holds,
 * and call and awaitStarted build on it to turn the app's callback requests and activity starts
 * into return values. Other helpers dump and search the text of view trees, and fresh resets
 * static singletons between tests. Loading the class starts StandInServer once, before any helper
 * runs. signedInMain chains fresh, call, the saved login and awaitStarted to return a ready main
 * screen.
 */
package com.ixdano.wkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.activitymanager.ScreenManager;
import com.ixdano.wkw.utils.util.ACache;
import com.ixdano.wkw.utils.util.PlistUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * What the tests share: waiting for the app's requests to the stand-in backend, reading what a
 * screen shows, and a signed-in user on the main screen, reached through the app's own start-up.
 */
public final class TestSupport {

    static {
        // A static initializer, so the backend is running before any test class that touches
        // TestSupport sends a request.
        StandInServer.ensureStarted();
    }

    /**
     * Added to generated addresses and names so accounts made in one JVM never collide, even when
     * nanoTime repeats.
     */
    private static final AtomicInteger users = new AtomicInteger();

    private TestSupport() {
    }

    /** Runs the main looper (where loopj hands the replies) until the condition holds, or fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so the 15 s include the sleeps and any time replies
        // spend on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check runs callbacks posted since the last round, which is how a
            // reply can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, so the loop never runs past the deadline.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sends one of the app's requests from the screen and waits for its answer: the result (an
     * empty JSONObject for none), or the failure code.
     */
    public static <T> Object call(BaseAppCompatActivity on, Consumer<ResultListener<T>> request) {
        // null means no answer yet, which is why a null success is replaced below.
        AtomicReference<Object> reply = new AtomicReference<>();
        request.accept(new ResultListener<T>(on) {
            @Override
            public void onSucc(T result) {
                // An empty JSONObject stands for a null result, so waitFor still stops. A failure
                // stores its Integer code, so callers tell the two cases apart with instanceof.
                reply.set(result == null ? new org.json.JSONObject() : result);
            }

            @Override
            public void onFail(int code) {
                reply.set(code);
            }
        });
        waitFor("the server's answer", () -> reply.get() != null);
        return reply.get();
    }

    /** The next activity that the given one started, or fails. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        // The shadow's queue hands out each started intent once, so a second call sees the next
        // start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            fail(activity.getClass().getSimpleName() + " started nothing; it shows:\n" + screen(activity));
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent awaitStarted(Activity activity, Class<? extends Activity> expected) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // The first intent seen ends the wait. Its class is checked after, so a different activity
        // fails the assertion instead of being skipped.
        waitFor(expected.getSimpleName() + " from " + activity.getClass().getSimpleName(), () -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(expected.getName(), next.get().getComponent().getClassName());
        return next.get();
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped with its whole subtree, so text inside a hidden
        // container is never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown TextView under the view whose text is the given one, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly. The search is depth-first in child order, so the
        // first match in that order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ListView row that holds the view. */
    public static View rowOf(View view) {
        // The view must lie inside a ListView. The loop climbs to the ancestor whose parent is the
        // list, which is the row.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the list row that shows the text, once it shows. */
    public static void tapRow(Activity on, String text) {
        // Waiting on the screen dump first makes sure rows filled in by a later reply exist before
        // find runs.
        waitFor("a row \"" + text + "\" on " + on.getClass().getSimpleName(), () -> screen(on).contains(text));
        View row = rowOf(find(on.getWindow().getDecorView(), text));
        ListView list = (ListView) row.getParent();
        // performItemClick needs the row's adapter position and id, which the list works out from
        // the row view.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Idling runs whatever the item click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog on top, if one shows. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so isShowing filters out a closed one and ""
        // is returned.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The visible texts and controls of a screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        if (activity.getTitle() != null) {
            out.append("[title] ").append(activity.getTitle()).append('\n');
        }
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // CompoundButton extends Button, so it is tested before Button. A clickable plain
            // TextView is labelled a link.
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
                    : view instanceof Button ? "button" : view.isClickable() ? "link" : "text";
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A TextView with neither text nor hint is left out. With only a hint, the hint is
            // shown in parentheses, for example "[field] (Password)".
            if (text.length() > 0 || hint != null) {
                out.append('[').append(kind).append("] ").append(text.length() > 0 ? text : "(" + hint + ")");
                if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                    out.append(" (checked)");
                }
                out.append('\n');
            }
        } else if (view.isClickable() && !(view instanceof ViewGroup) && view.getContentDescription() != null) {
            out.append("[button] ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Robolectric keeps static state from one test to the next: the screens an earlier test left on
     * the event bus and the screen stack, the request cache of its app (and its folder), a tap guard left closed.
     */
    public static void fresh() {
        // Each field is replaced by reflection. A renamed or missing field throws, and the test
        // errors instead of running on stale state.
        try {
            reset(Request.class, "mCache", null);
            reset(ACache.class, "instanceMap", new java.util.concurrent.ConcurrentHashMap<>());
            reset(EventBus.class, "defaultInstance", null);
            reset(ScreenManager.class, "instance", null);
            reset(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on that exact class, and set(null, ...) works
        // only because each field is static.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A new account made through the app's own reg_mail, its mail login saved as the app saves it
     * after signing in, then the app's start-up (ActivityMainView) logs it in and opens the main
     * screen. Returns the main screen, created and resumed.
     */
    public static BookMainActivity signedInMain() {
        fresh();
        // nanoTime plus the counter gives a new address on every call, so registration never meets
        // an existing account.
        String mail = "user" + System.nanoTime() + users.incrementAndGet() + "@example.com";
        String pass = "secret1";
        ActivityMainView start = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        // The wait lets the start screen settle before a request is sent from it.
        waitFor("the start-up choice", () -> start.findViewById(R.id.btn_mainview_login).getVisibility() == View.VISIBLE);
        // call supplies the listener. Any reply other than an account, such as an Integer failure
        // code, fails the test below.
        Object reply = TestSupport.<AccountBundleEO>call(start, l -> Server.regMail(start, mail, pass, "Tester" + users.get(), "", "device", l));
        if (!(reply instanceof AccountBundleEO)) {
            fail("reg_mail failed with " + reply);
        }
        try {
            // Saves the login the way the app does after a sign-in, so the next start-up finds it.
            new PlistUtils().putMailUserPlist(mail, pass, start);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A second start screen finds the saved login and signs in by itself; awaitStarted waits
        // until it opens BookMainActivity.
        ActivityMainView again = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        Intent main = awaitStarted(again, BookMainActivity.class);
        // Building from the started intent gives the main screen the same extras it gets in the
        // app.
        return Robolectric.buildActivity(BookMainActivity.class, main).setup().get();
    }
}
