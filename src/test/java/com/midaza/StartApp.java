/*
 * Starts MainActivity under Robolectric against the stub server and lets the main looper run until
 * the news list adapter holds more than five rows. It then draws the decor view into a bitmap,
 * saves it as a PNG, prints the text of every visible TextView by walking the view tree, and takes
 * the activity down through pause, stop and destroy.
 */
package com.midaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.ui.activities.MainActivity;
import com.synovo.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): runs the app in its host, Robolectric, against the
 * stub server until the news list has loaded, writes target/start.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.setUpApp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		final ListView news = (ListView) activity.findViewById(R.id.news_list);
		// The news replies reach the list only on the paused main looper, which waitFor keeps
		// running while it polls.
		AppTestSupport.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 5);
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels; the size comes from the
		// w360dp-h640dp-xhdpi qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
		printTexts(root);
		// Stepping through the lifecycle lets the activity's own teardown run before the test
		// ends.
		controller.pause().stop().destroy();
	}

	private static void printTexts(View view) {
		// A view with no visible area is skipped along with all of its children.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
