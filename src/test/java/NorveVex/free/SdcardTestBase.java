/*
 * Gives each test a fresh folder under /sdcard, plus helpers that drive the main and pattern
 * screens under Robolectric as a user would. openMain must run first: it sets main and
 * mainController, which the row, tap, check, menu and relist helpers read. openPattern takes the
 * intent the main screen last started for a result and builds the pattern screen from it. It keeps
 * patternIntent for result, which sends the screen's result code back to main. Steps that wait on
 * the app's work are followed by idleUntil, relist or alert, which poll the main looper until the
 * expected adapter or dialog appears.
 */
package NorveVex.free;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Runs each test in its own folder under /sdcard, driving the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdcardTestBase {
	protected File dir;
	protected ActivityController<NorveVex_2> mainController;
	protected NorveVex_2 main;
	protected ActivityController<EncryptDecprtPattern> patternController;
	protected Intent patternIntent;

	@Before
	public void makeDir() {
		// The nanosecond suffix gives each test its own folder, and the test fails if the folder
		// cannot be made.
		dir = new File("/sdcard/test-" + System.nanoTime());
		assertTrue(dir.mkdirs());
	}

	@After
	public void removeDir() {
		delete(dir);
	}

	/**
	 * Creates missing parent folders, so a path such as docs/sub/y.txt can be written directly;
	 * bytes use the platform charset, as read does.
	 */
	static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Deletes depth first, since File.delete removes a folder only when it is empty. listFiles
	 * returns null for a plain or missing file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper until the app's worker threads have brought about what is awaited. */
	static void idleUntil(BooleanSupplier done) {
		// Gives up after 20 seconds with a test failure; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The short sleep lets worker threads run between passes.
			SystemClock.sleep(5);
		}
	}

	/** Starts the main screen on /sdcard and opens the test's folder. */
	protected NorveVex_2 openMain() {
		mainController = Robolectric.buildActivity(NorveVex_2.class).setup();
		main = mainController.get();
		// The adapter is null until the first listing has arrived.
		idleUntil(() -> main.getListAdapter() != null);
		tapAndList("/" + dir.getName());
		return main;
	}

	/** Runs a step and waits for the list it brings. */
	protected void relist(Runnable step) {
		Object old = main.getListAdapter();
		step.run();
		// Waits for a different adapter object, so each listing must set a new adapter; a step
		// that keeps the old one times out.
		idleUntil(() -> main.getListAdapter() != old);
	}

	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < main.getListAdapter().getCount(); i++) {
			rows.add(((IconifiedText) main.getListAdapter().getItem(i)).getText());
		}
		return rows;
	}

	protected int row(String text) {
		int position = rows().indexOf(text);
		assertTrue("no row " + text + " in " + rows(), position >= 0);
		return position;
	}

	protected void tap(String text) {
		int position = row(text);
		// Clicks by list position, with no row view.
		main.getListView().performItemClick(null, position, position);
	}

	protected void tapAndList(String text) {
		relist(() -> tap(text));
	}

	/** Clicks the check box of a row. */
	protected void check(String text) {
		int position = row(text);
		// Builds a fresh row view through the adapter and clicks its check box, which runs the
		// listener the adapter attached.
		View rowView = main.getListAdapter().getView(position, null, main.getListView());
		((CheckBox) rowView.findViewById(R.id.file_choice)).performClick();
	}

	/** Long-presses a row as the list does; returns the context menu's titles (none: no menu shown). */
	protected List<String> longClick(String text) {
		// Cleared so that the latest dialog read below can only be one this press showed.
		ShadowAlertDialog.reset();
		int position = row(text);
		// performLongPress is not public in AbsListView, so it is called by reflection with a null
		// child view, the position, and the position as the id.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, main.getListView(), "performLongPress",
				ClassParameter.from(View.class, null), ClassParameter.from(int.class, position),
				ClassParameter.from(long.class, (long) position));
		shadowOf(Looper.getMainLooper()).idle();
		return contextTitles();
	}

	private static List<String> contextTitles() {
		List<String> titles = new ArrayList<String>();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The context menu appears as an alert whose list items are MenuItems; with no dialog the
		// list stays empty.
		for (int i = 0; menu != null && i < menu.getListView().getAdapter().getCount(); i++) {
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	protected void contextItem(String title) {
		int position = contextTitles().indexOf(title);
		assertTrue("no context menu item " + title, position >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	protected void menu(String title) {
		// Builds the options menu the way the screen would, then selects the item whose title
		// matches.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(title)) {
				main.onOptionsItemSelected(item);
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Waits for a shown alert (not a progress dialog) whose message starts so, and returns it. */
	static String alert(String start) {
		idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it must be excluded here. String.valueOf turns
			// a null message into "null" rather than throwing.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& String.valueOf(shadowOf(d).getMessage()).startsWith(start);
		});
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a pattern through the given cells (row * 3 + column) with the finger. */
	static void draw(EncryptDecprtPattern screen, int... cells) {
		View view = screen.findViewById(R.id.lockPattern);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Aims at the cell centre: cell 5 in a 300 by 300 view gives x = 2.5 * 300 / 3 = 250
			// and y = 1.5 * 300 / 3 = 150.
			float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
			float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
			// The first cell gets the finger down and later ones get moves, each a millisecond
			// apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
			// The finger is lifted at the last cell. A single cell gives down then up, and an
			// empty list dispatches nothing.
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Starts the pattern screen that the main screen asked for. */
	protected EncryptDecprtPattern openPattern() {
		// The intent is kept so that result can hand the screen's result back for it.
		patternIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		patternController = Robolectric.buildActivity(EncryptDecprtPattern.class, patternIntent).setup();
		return patternController.get();
	}

	/** Waits for the pattern screen's result dialog, presses its Ok and hands the result back. */
	protected String result(EncryptDecprtPattern screen, String start) {
		String message = alert(start);
		pressOk();
		// Delivers the screen's result code to the main screen, which answers with a new listing.
		relist(() -> shadowOf(main).receiveResult(patternIntent, shadowOf(screen).getResultCode(), null));
		return message;
	}
}
