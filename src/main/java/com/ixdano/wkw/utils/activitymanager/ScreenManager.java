/*
 * Tracks the app's open activities in one shared stack so screens can be found by class or closed
 * down to a chosen screen. getScreenManager hands out the single instance. Activities are pushed
 * as they appear, and popActivity both finishes and unlists them. getPopActivity and
 * popToTheDesignatedActivity scan from the most recently pushed entry downward, so the newest
 * screen of a class wins.
 */
package com.ixdano.wkw.utils.activitymanager;

import android.app.Activity;
import android.os.Build;

import java.util.Stack;

/**
 * The app's stack of open screens. Activities push themselves when created and are popped when
 * destroyed (BaseAppCompatActivity.onDestroy); popping a screen that is still open finishes it.
 */
public class ScreenManager {

    /**
     * Created lazily by getScreenManager; every caller shares this one stack.
     */
    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    /**
     * Synchronized so two racing first calls cannot each build an instance and split the stack in
     * two.
     */
    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Puts the activity on top of the stack. An activity already on the stack is not added twice.
     */
    public void pushActivity(Activity activity) {
        // The contains check keeps each activity on the stack at most once, so a single
        // popActivity call fully unlists it.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes the activity and takes it off the stack. A null activity (e.g. from getPopActivity
     * when no such screen is open) is ignored. An activity already destroyed (popped from its own
     * onDestroy) is only taken off: after a configuration change its replacement shares its
     * token, and finishing it would close the new one.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            // isDestroyed exists only from API 17, so on older devices destroyed is always false
            // and only isFinishing decides.
            boolean destroyed = Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
            if (!activity.isFinishing() && !destroyed) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
    }

    /**
     * The topmost stacked activity of the given class, or null when none is open.
     */
    public Activity getPopActivity(Class<?> cls) {
        // Walks from the end of the stack, which is the most recently pushed entry. The class
        // match is exact, so a subclass of cls does not match.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity above the topmost one of the given class. When no activity of that
     * class is on the stack, all of them are finished.
     */
    public void popToTheDesignatedActivity(Class<?> cls) {
        // Each pass pops the current top, and popActivity removes it, so the loop always advances.
        // For example, with stack [A, B, C] and cls A, C and then B are finished and A stays.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.lastElement();
            if (activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }
}
