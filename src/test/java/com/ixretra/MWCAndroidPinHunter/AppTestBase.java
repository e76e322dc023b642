package com.ixretra.MWCAndroidPinHunter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's AsyncTasks on a queue that the tests drain, and launches screens as the app does. */
public abstract class AppTestBase {

	protected final Context context = RuntimeEnvironment.getApplication();
	protected final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void queueAsyncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Lets every queued background task finish and delivers its results on the main thread. */
	protected void runTasks() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the launcher screen and lets its database load finish. */
	protected MainActivity launchMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runTasks();
		return main;
	}

	/** The screen that the activity started last, built from the intent that it sent. */
	protected <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next);
	}

	protected MyCollectionsDBAdapter openDb() {
		return new MyCollectionsDBAdapter(context).open();
	}
}
