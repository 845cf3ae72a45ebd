package com.dorsania.saas.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorsania.saas.db.DBOptionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The example (README): drives SampleActivity through its lifecycle while the collector stand-in of
 * stubs/ takes the upload, then prints what is left in jh_event.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		// the upload runs at once, so that it has answered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
		controller.get().buy("book");
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		for (String event : DBOptionFactory.select(controller.get()).values()) {
			System.out.println("left in jh_event: " + event);
		}
	}
}
