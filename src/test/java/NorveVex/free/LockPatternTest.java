/*
 * Tests LockPatterView's cell handling through a live pattern screen. It also tests
 * LockPatternUtils: saving and checking a pattern, its string form, and the settings it reads and
 * writes.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

	@After
	public void removeKey() {
		// Deleted after each test, because aSavedPatternChecksTrueOnlyForItself expects no saved
		// pattern at its start.
		new File(Environment.getDataDirectory(), "system/gesture.key").delete();
	}

	/**
	 * Maps each index row * 3 + column to a cell, so 5 becomes row 1, column 2.
	 */
	private static List<LockPatterView.Cell> cells(int... cells) {
		List<LockPatterView.Cell> pattern = new ArrayList<LockPatterView.Cell>();
		for (int c : cells) {
			pattern.add(LockPatterView.Cell.of(c / 3, c % 3));
		}
		return pattern;
	}

	@Test
	public void theViewAddsEachEnteredCellOnceInOrderAndANewTouchStartsANewPattern() {
		final List<String> heard = new ArrayList<String>();
		EncryptDecprtPattern screen = Robolectric.buildActivity(EncryptDecprtPattern.class,
				new android.content.Intent().putExtra("Encrypt", "Encrypt").putExtra("/sdcard", "/sdcard/none"))
				.setup().get();
		LockPatterView view = (LockPatterView) screen.findViewById(R.id.lockPattern);
		// Replaces the screen's own listener, so drawing here only records events.
		view.setOnPatternListener(new LockPatterView.OnPatternListener() {
			public void onPatternStart() {
				heard.add("start");
			}

			public void onPatternCleared() {
				heard.add("cleared");
			}

			public void onPatternCellAdded(List<LockPatterView.Cell> pattern) {
				heard.add("added " + LockPatternUtils.patternToString(pattern).length());
			}

			public void onPatternDetected(List<LockPatterView.Cell> pattern) {
				heard.add("detected " + pattern.equals(cells(4, 1, 2)));
			}
		});
		// A first pattern is drawn and its events are then dropped from the record, so the check
		// below shows that the next touch starts afresh.
		SdcardTestBase.draw(screen, 0, 3);
		heard.clear();
		// 4, 1, 4, 2, 1 passes cells 4 and 1 twice. Repeats are skipped, leaving 4, 1, 2 and three
		// added events whose string lengths show one character per cell.
		SdcardTestBase.draw(screen, 4, 1, 4, 2, 1);
		assertEquals("[cleared, start, added 1, added 2, added 3, detected true]", heard.toString());
	}

	@Test
	public void aSavedPatternChecksTrueOnlyForItself() {
		LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication().getContentResolver());
		assertFalse(utils.savedPatternExists());
		utils.saveLockPattern(cells(0, 4, 8, 5));
		assertTrue(utils.savedPatternExists());
		assertTrue(utils.isPatternEverChosen());
		assertTrue(utils.checkPattern(cells(0, 4, 8, 5)));
		// A prefix of the saved pattern does not match.
		assertFalse(utils.checkPattern(cells(0, 4, 8)));

		String s = LockPatternUtils.patternToString(cells(7, 3, 0, 8));
		// The string form converts back to the same cells in the same order.
		assertEquals(cells(7, 3, 0, 8), LockPatternUtils.stringToPattern(s));
	}

	@Test
	public void settingsFlagsLockoutDeadlineAndNextAlarm() {
		LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication().getContentResolver());
		assertFalse(utils.isVisiblePatternEnabled());
		utils.setVisiblePatternEnabled(true);
		assertTrue(utils.isVisiblePatternEnabled());

		// The deadline reads as 0 until one is set.
		assertEquals(0L, utils.getLockoutAttemptDeadline());
		long deadline = utils.setLockoutAttemptDeadline();
		assertEquals(deadline, utils.getLockoutAttemptDeadline());

		assertNull(utils.getNextAlarm());
		// getNextAlarm returns the formatted next-alarm system setting, and null while it is
		// unset.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.NEXT_ALARM_FORMATTED, "Fri 7:00");
		assertEquals("Fri 7:00", utils.getNextAlarm());
	}
}
