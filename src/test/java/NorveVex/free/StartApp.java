package NorveVex.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher screen under Robolectric, its host here, and prints what it lists of
 * /sdcard: the README's start command (mvn test -Dtest=StartApp). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		NorveVex_2 main = Robolectric.buildActivity(NorveVex_2.class).setup().get();
		while (main.getListAdapter() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(5);
		}
		System.out.println(main.getTitle() + ": " + NorveVex_2.getCurrentDir());
		for (int i = 0; i < main.getListAdapter().getCount(); i++) {
			IconifiedText row = (IconifiedText) main.getListAdapter().getItem(i);
			Drawable icon = row.getIcon();
			int id = icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
			String name = id > 0 ? main.getResources().getResourceEntryName(id)
					: icon == null ? "" : "thumbnail";
			System.out.println(String.format("  [%-10s] %s", name, row.getText()));
		}
	}
}
