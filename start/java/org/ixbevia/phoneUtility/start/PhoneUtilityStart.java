/*
 * Runs the nested Screen test through JUnit so that Robolectric's runner provides the Android
 * host. It then prints each failure's trace and exits with 1 on failure and 0 otherwise.
 */
package org.ixbevia.phoneUtility.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

/**
 * Starts the app with Robolectric as its Android host: registers the phone's stand-ins, builds MainActivity,
 * prints the action bar's title and the drawer's rows, and writes what the screen shows to target/screen.png.
 */
public class PhoneUtilityStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Screen {

		@Test
		public void start() throws Exception {
			// Registered before the activity is built, so everything the activity does on start-up
			// sees the registration.
			PhoneContentProvider.register();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Runs the work queued on the main thread during set-up, so the title and drawer are
			// read as they end up.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Title: " + activity.getActionBar().getTitle());
			ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
			for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
				System.out.println("Drawer row " + i + ": " + drawer.getAdapter().getItem(i));
			}
			View screen = activity.getWindow().getDecorView();
			// The bitmap takes its size from the decor view, which the screen qualifiers have laid
			// out.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative, so target must exist in the working directory or the write
			// throws.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/screen.png");
		}
	}
}
