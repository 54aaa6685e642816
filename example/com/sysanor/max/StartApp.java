/*
 * Launches the app inside Robolectric the way a device launch would, then reports what its first
 * screen shows. The order matters: MapsWebServer is started, then a com.google.android.gms package
 * is registered with the shadow package manager, and only then is the launcher activity built. The
 * activity is taken from the manifest's launch intent. The main looper is then drained, so the
 * screen is complete before printTexts walks the decor view and the same view is rendered into a
 * bitmap.
 */
package com.sysanor.max;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webservice.MapsWebServer;

/**
 * Starts the app in Robolectric, its host here: the web stand-in and its routing, Google Play
 * services present, then the launcher activity of the manifest. Prints the texts on the screen
 * and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MapsWebServer.start();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launch intent's component, so whichever activity the
		// manifest marks as launcher gets built. asSubclass throws ClassCastException if that
		// class is not an Activity. setup runs create, start, resume and visible.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		// Runs the messages posted during setup, so views added or changed after resume are in
		// place before the tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		printTexts(root);
		// The decor view must already have a nonzero size here, because createBitmap rejects a
		// width or height of zero.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The relative path resolves against the working directory. FileOutputStream throws
		// FileNotFoundException if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * This is a depth-first walk that prints shown texts in child order. A view that is not shown
	 * returns at once, which skips its whole subtree.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty text prints a placeholder built from the view's class, for example [empty
			// EditText], so empty fields still appear in the output.
			System.out.println(text.length() > 0 ? text : "[empty " + view.getClass().getSimpleName() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
