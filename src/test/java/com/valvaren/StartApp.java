package com.valvaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valvaren.view.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as its host: the launcher, its loading task,
 * then the screen it opens. Prints that screen and the path of a PNG of it. Run by name only
 * (README); it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		startApp();
		System.out.println("Screen shown: " + main.getClass().getSimpleName());

		View root = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of it: " + png.getAbsolutePath());
	}
}
