/*
 * Starts MainActivity with the state reset to a first start. It checks each of the five program
 * rows for its title from the resource array and for Week 1 Day 1, printing their button texts. It
 * then renders the decor view into a PNG. Real draw traversals are a static Robolectric setting,
 * so they are turned on inside the test and off again in @After to keep them out of later tests.
 */
package lanveto.just6weeks.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import lanveto.just6weeks.lib.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The start: opens MainActivity as Android does, prints each program item and writes a picture of
 * the screen to target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@After
	public void drawOnlyOnRequest() {
		ShadowView.setUseRealDrawTraversals(false);
	}

	@Test
	public void mainScreenShowsFivePrograms() throws Exception {
		AppState.reset();
		// Frames are drawn as on a device, so the items' fade animations have run to their end when
		// the picture is taken.
		ShadowView.setUseRealDrawTraversals(true);
		// setup() drives the activity through create, start, resume and visible, so its views are
		// laid out.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout trainings = (LinearLayout) activity.findViewById(R.id.layoutTrainings);
		String[] titles = activity.getResources().getStringArray(R.array.training_title);
		assertEquals(5, trainings.getChildCount());
		for (int i = 0; i < trainings.getChildCount(); i++) {
			View item = trainings.getChildAt(i);
			String title = text(item, R.id.textViewTraining);
			String weekNDay = text(item, R.id.textViewWeekNDay);
			System.out.println(title + " | " + weekNDay + " | " + text(item, R.id.btnStart) + " "
					+ text(item, R.id.btnStatistics) + " " + text(item, R.id.btnSettings) + " "
					+ (item.findViewById(R.id.btnBuy).getVisibility() == View.VISIBLE ? text(item, R.id.btnBuy) : ""));
			assertEquals(titles[i], title);
			// Holds for a fresh state, where every program's day is 0, in the default English
			// resources.
			assertEquals("Week 1   Day 1", weekNDay);
		}

		View root = activity.getWindow().getDecorView();
		// Uses the size the decor view got from layout; createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory. The target directory must already exist or
		// FileOutputStream throws.
		File picture = new File("target/main_screen.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + picture.getAbsolutePath());
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}
}
