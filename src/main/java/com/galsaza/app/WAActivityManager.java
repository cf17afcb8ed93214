/*
 * Keeps a synchronized list of the activities registered through addActivity. The finish methods
 * remove activities from that list and call finish only on those not already finishing.
 */
package com.galsaza.app;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the activities the app opened, so that pages can close one (by instance or class) or all.
 */
public class WAActivityManager {
	private static WAActivityManager instance = null;
	private final List<Activity> activities = new ArrayList<Activity>();

	private WAActivityManager() {
	}

	public static synchronized WAActivityManager me() {
		if (instance == null) {
			instance = new WAActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Null and duplicates are ignored, so each activity appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized void finishActivity(Class<?> cls) {
		// Matches the exact runtime class, not subclasses. Matches are collected first because
		// finishActivity removes entries from the list being iterated.
		List<Activity> found = new ArrayList<Activity>();
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			finishActivity(activity);
		}
	}

	public synchronized void exitApp() {
		// The list is cleared before any finish call, so it is empty afterwards whatever finish
		// does.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
