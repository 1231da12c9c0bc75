/*
 * Launches the activity the manifest marks as launcher in Robolectric with native graphics, and
 * saves what its window draws as a PNG under target. The saveScreen helper is public and static,
 * so other tests such as the how-to screen test call it for their own pictures.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the game in Robolectric, its host here, from the manifest's launcher activity,
 * and writes what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		// The class comes from the package manager's launch intent, so the test follows the
		// manifest instead of naming a screen.
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		saveScreen(Robolectric.buildActivity(launcher, launch).setup().get(), "start");
	}

	/** Draws what the activity's window shows into target/NAME.png. */
	public static File saveScreen(final Activity activity, final String name) throws IOException {
		final View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup; a zero width or height makes
		// createBitmap throw.
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream cannot be opened.
		final File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
