/*
 * Renders the whole decor view of the launched activity into an ARGB bitmap of the same size and
 * writes it losslessly, so the screen can be looked at after a run. AppRunner.freshInstall is
 * called before AppRunner.launch.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the manifest's launcher activity, on a device with three
 * pictures, and writes its screen to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRunner.freshInstall();
		Activity activity = AppRunner.launch().get();
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap throws when the width or
		// height is zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target folder must exist, or FileOutputStream throws before anything is written.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getSimpleName() + "; its screen is in target/screen.png");
	}
}
