/*
 * Keeps one process-wide list of activities in the order they were added, so the last entry is the
 * top one. Activities add and remove themselves; the kill methods finish them and drop them from
 * the list.
 */
package com.zallelin.nologin.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void killTopActivity() {
		// Throws IndexOutOfBoundsException when the list is empty.
		activities.remove(activities.size() - 1).finish();
	}

	public void killAllActivity() {
		// Loops over a copy so the list can change while activities finish.
		for (Activity a : new ArrayList<>(activities)) {
			a.finish();
		}
		activities.clear();
	}

	public boolean isSpecificActivityInStack(Class<?> cls) {
		for (Activity a : activities) {
			// The class must match exactly, so subclasses do not count, and activities already
			// finishing are skipped.
			if (a.getClass() == cls && !a.isFinishing()) {
				return true;
			}
		}
		return false;
	}
}
