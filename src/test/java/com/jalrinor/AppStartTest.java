/*
 * Checks both ways the splash can end. Left alone, its timer starts MainActivity, which with no
 * stored login shows the log-in screen, and that screen is then drawn to a PNG. Backed out of, the
 * splash starts nothing, even after the timer's time has passed.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrinor.activity.MainActivity;
import com.jalrinor.activity.SplashScreen;
import com.jalrinor.fragment.LoginFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device does: the launcher's SplashScreen, its 3 s timer, then MainActivity.
 * The README's start command runs this test; it leaves a picture of the first screen in
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestSupport {

	@Test
	public void splashLeadsToLoginWhenLoggedOut() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The timer's thread starts MainActivity, then finishes the splash.
		waitFor("the splash to finish", splash::isFinishing);
		// The intent the splash sent is reused to build MainActivity, as the system would, rather
		// than starting it fresh.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		idle();
		assertEquals("LOGIN", main.getSupportActionBar().getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoginFragment);

		View decor = main.getWindow().getDecorView();
		// Measured and laid out at exactly 1080 by 1920, so the picture has a fixed phone-sized
		// frame whatever the test device reports.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void backOnTheSplashOpensNothingLater() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Waits 3.5 s of real time, past the splash's 3 s timer, because that timer runs on its
		// own thread and not on the looper's clock.
		Thread.sleep(3500);
		idle();
		// No recorded intent means the timer's thread started nothing after back and destroy.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
