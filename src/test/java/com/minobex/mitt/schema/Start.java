/*
 * Launches whatever activity the manifest names as launcher, without the crash-handler rule or
 * Host helpers the other tests use, and reports on it instead of asserting. The launch Intent
 * decides both the class, loaded by name, and the Intent it starts with; after setup() the decor
 * view is drawn into a bitmap under native graphics, written as PNG and walked depth first by
 * print().
 */
package com.minobex.mitt.schema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's start: Robolectric builds the app from its manifest, launches its launcher activity on
 * a device with mounted storage and a network, saves a screenshot to target/start-screen.png and
 * prints what the screen shows and which activity the app started next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest must declare a launcher activity, or the launch Intent is null.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The decor view must have been laid out by setup(); createBitmap refuses a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the target folder must already
		// exist for the stream to open.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
		System.out.println("The screen shows:");
		print(screen);
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("The app started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}

	/**
	 * Skips an invisible view with all its children. Text views with text print their text, other
	 * leaves their class name, and groups print only their children, e.g. a Button labelled OK
	 * prints Button: OK.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println("  " + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
