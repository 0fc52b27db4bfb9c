/*
 * Runs the app from launch for up to 30 seconds of wall time, polling Host each second for the
 * current activity and, whenever it changes, printing the new screen's visible texts and saving a
 * PNG of it under target/screens. Once the home activity appears it runs three more seconds, shows
 * home again so loaded content is caught, and stops; Host is shut down in every case. NATIVE
 * graphics mode makes Robolectric really draw the views, so the bitmaps hold pixels.
 */
package com.galterio.cloudy.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galterio.cloudy.app.ui.IHomePageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start here: runs the app from its launcher activity against the stub server,
 * with Host doing the Android host's part, and shows each screen that comes up.
 * Run by the README's start command; the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers the saved files in the order screens appear, giving names such as 1-<activity>.png,
	 * 2-<activity>.png.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		Host host = new Host();
		try {
			System.out.println("stub server at " + host.server.baseUrl());
			Activity shown = host.launch();
			show(shown);
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				host.run(1000);
				Activity current = host.current();
				if (current != shown) {
					shown = current;
					show(current);
				}
				// Home is the last screen waited for; its second capture shows what loaded during
				// the extra three seconds.
				if (current instanceof IHomePageActivity) {
					host.run(3000);
					show(current);
					break;
				}
			}
		} finally {
			host.shutdown();
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + name + ": " + texts);
		// A view not yet laid out has zero size, and createBitmap rejects that, so such screens
		// are only printed.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, (++screens) + "-" + name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + file);
		}
	}

	private static void collect(View view, List<String> texts) {
		// Hidden views and everything under them are skipped so the printout lists only what the
		// screen shows; blank texts are dropped and the rest are trimmed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
