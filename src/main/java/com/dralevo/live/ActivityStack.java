/*
 * Keeps one shared list of open Activity instances in the order they were pushed, so code anywhere
 * can get the newest screen, look one up by class, or finish a group of them. getInstance creates
 * the single instance on first use. Every finish method walks a copy of the list.
 */
package com.dralevo.live;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, oldest first. BaseActivity pushes each screen in onCreate and removes it in
 * onDestroy.
 */
public class ActivityStack {

    private static ActivityStack instance;

    public final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTop() {
        // The newest screen is the last element; this returns null when the list is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity findByClass(Class<?> cls) {
        return findByClassName(cls.getName());
    }

    public Activity findByClassName(String className) {
        for (Activity activity : activities) {
            // Compares exact runtime class names, so a subclass does not match; when several
            // match, the earliest pushed wins.
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void finishByClass(Class<?> cls) {
        // A copy is walked so that a remove() reaching the list during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void finishOthers(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the first screen of that class and every screen above it, up to index end.
     */
    public void finishRange(String className, int end) {
        // When no screen matches, findByClassName gives null and indexOf gives -1, so nothing is
        // finished.
        int start = activities.indexOf(findByClassName(className));
        if (start < 0) {
            return;
        }
        // end is inclusive and clamped to the size; with 5 screens, start 1 and end 10, indices 1
        // to 4 are finished; end must be at least start - 1 for subList.
        for (Activity activity : new ArrayList<>(activities.subList(start, Math.min(end + 1, activities.size())))) {
            activity.finish();
        }
    }
}
