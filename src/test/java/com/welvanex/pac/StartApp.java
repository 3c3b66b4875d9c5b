package com.welvanex.pac;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.stubs.server.PacServer;

import java.nio.file.spi.FileSystemProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the server stand-in on a free local port, then the app under
 * Robolectric as Android would (the manifest's Application, then its launcher activity), with the
 * API URL setting pointed at the stand-in, and prints what the main screen shows.
 */
public class StartApp {
	public static void main(String[] args) throws Exception {
		// Loads the file system providers before JUnitCore builds a Robolectric sandbox, as
		// LoadFileSystemsFirst does for test runs.
		FileSystemProvider.installedProviders();
		Result result = new JUnitCore().run(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit status 0 only when no test failed, so a script can check the launch.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			// Port 0 lets the server take any free port; baseUrl() reports the one it got.
			PacServer.start(0);
			Application application = RuntimeEnvironment.getApplication();
			CommonUtil.saveAPI(PacServer.baseUrl(), application);
			Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
			Class<? extends Activity> main;
			try {
				// asSubclass throws ClassCastException if the manifest's launcher is not an
				// Activity.
				main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// setup() takes the activity through create, start and resume and makes it visible, so
			// the view tree exists before it is printed.
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
			System.out.println("Application: " + application.getClass().getName() + ", API URL " + AppConfig.apiBase
					+ " (server stand-in at " + PacServer.baseUrl() + ")");
			System.out.println("Main screen: " + main.getName() + " \"" + activity.getTitle() + "\"");
			print(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog shown:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
			PacServer.stop();
		}

		/**
		 * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree. The
		 * indent is passed on unchanged, so every printed line gets the same two spaces.
		 */
		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent);
				}
			}
		}
	}
}
