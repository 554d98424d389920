/*
 * Exercises the main screen's file actions: opening files by tap, selecting rows with check boxes,
 * zipping and unzipping, deleting, copying and pasting, the long-press menu, and keeping state
 * across rotation. Each test lays out files in its own folder, opens the screen there and drives
 * it through SdcardTestBase. It then checks the dialogs shown and the files on disk. Steps that
 * start background work are wrapped in relist or followed by alert, so the test waits for the new
 * listing or message.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends SdcardTestBase {

	/**
	 * Returns the archive's entry names sorted, so comparisons do not depend on the order they
	 * were written.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile z = new ZipFile(zip);
		z.stream().forEach(e -> names.add(e.getName()));
		z.close();
		Collections.sort(names);
		return names;
	}

	private boolean selected(String text) {
		// The test reads a row's selection from isSelectable.
		return ((IconifiedText) main.getListAdapter().getItem(row(text))).isSelectable();
	}

	@Test
	public void tapOpensAFileByItsTypeAndAnEncForDecrypt() throws Exception {
		File txt = write(new File(dir, "b.txt"), "b");
		File enc = write(new File(dir, "c.enc"), "c");
		openMain();

		tap("/b.txt");
		Intent view = shadowOf(main).getNextStartedActivity();
		// A plain file opens with a view intent for its file URI and the MIME type of its
		// extension.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(txt), view.getData());
		assertEquals("text/plain", view.getType());

		tap("/c.enc");
		// A .enc is sent to the pattern screen for a result, with the mode in the "Encrypt" extra
		// and the path in the "/sdcard" extra.
		Intent decrypt = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(EncryptDecprtPattern.class.getName(), decrypt.getComponent().getClassName());
		assertEquals("Decrypt", decrypt.getStringExtra("Encrypt"));
		assertEquals(enc.getPath(), decrypt.getStringExtra("/sdcard"));
	}

	@Test
	public void checkBoxesSelectRowsAndSelectAllSelectsOrClearsEveryEntry() throws Exception {
		write(new File(dir, "a.txt"), "a");
		write(new File(dir, "b.txt"), "b");
		openMain();

		check("/a.txt");
		assertTrue(selected("/a.txt"));
		assertFalse(selected("/b.txt"));
		// The ".." row cannot be selected.
		check("..");
		assertFalse(selected(".."));

		// Select All marks every entry and itself, but not "." or ".."; a second click clears the
		// entries.
		check("..Select All");
		assertTrue(selected("/a.txt") && selected("/b.txt") && selected("..Select All"));
		assertFalse(selected(".") || selected(".."));
		check("..Select All");
		assertFalse(selected("/a.txt") || selected("/b.txt"));
	}

	@Test
	public void menuZipMakesAnArchivePerEntryAndTapOrMenuUnzipGivesItBack() throws Exception {
		write(new File(dir, "a.txt"), "aaa");
		write(new File(dir, "docs/x.txt"), "xxx");
		write(new File(dir, "docs/sub/y.txt"), "yyy");
		openMain();
		check("/a.txt");
		check("/docs");
		relist(() -> menu("Zip"));
		// A single file is stored under its bare name, while a folder's entries are stored under
		// paths with a leading slash, such as /docs/x.txt.
		assertEquals(Arrays.asList("a.txt"), entries(new File(dir, "a.txt.zip")));
		assertEquals(Arrays.asList("/docs/sub/y.txt", "/docs/x.txt"), entries(new File(dir, "docs.zip")));

		delete(new File(dir, "docs"));
		// Dismissing the result alert lists the folder again.
		relist(SdcardTestBase::pressOk);
		tap("/docs.zip");
		// Tapping a zip unpacks it in place.
		assertTrue(alert("Unzip file is ").endsWith("docs.zip"));
		assertEquals("xxx", read(new File(dir, "docs/x.txt")));
		assertEquals("yyy", read(new File(dir, "docs/sub/y.txt")));

		delete(new File(dir, "docs"));
		new File(dir, "a.txt").delete();
		relist(SdcardTestBase::pressOk);
		check("/docs.zip");
		check("/a.txt.zip");
		relist(() -> menu("Unzip"));
		assertEquals("Finished Unzipping ", alert("Finished"));
		assertEquals("yyy", read(new File(dir, "docs/sub/y.txt")));
		assertEquals("aaa", read(new File(dir, "a.txt")));
	}

	@Test
	public void menuDeleteRemovesSelectedFilesAndFolders() throws Exception {
		write(new File(dir, "a.txt"), "a");
		write(new File(dir, "keep.txt"), "k");
		write(new File(dir, "docs/sub/y.txt"), "y");
		openMain();
		check("/a.txt");
		check("/docs");
		relist(() -> menu("Delete"));
		assertEquals("Finished Deleting ", alert("Finished"));
		relist(SdcardTestBase::pressOk);
		assertEquals(Arrays.asList(".", "..", "..Select All", "/keep.txt"), rows());
		// Both the file and the folder with its contents are gone.
		assertFalse(new File(dir, "docs").exists());
	}

	@Test
	public void copyThenPasteCopiesFilesAndFoldersAndNamesClashesCopyOf() throws Exception {
		write(new File(dir, "src/a.txt"), "aaa");
		write(new File(dir, "src/docs/sub/y.txt"), "yyy");
		new File(dir, "dst").mkdir();
		openMain();
		// Pasting before anything is copied only reports that there is nothing to paste.
		menu("Paste");
		assertEquals("Nothing to Paste", alert("Nothing"));

		tapAndList("/src");
		check("/a.txt");
		check("/docs");
		menu("Copy");
		assertEquals("Copied", alert("Copied"));
		tapAndList("..");
		tapAndList("/dst");
		relist(() -> menu("Paste"));
		assertEquals("Finished Copying ", alert("Finished"));
		assertEquals("aaa", read(new File(dir, "dst/a.txt")));
		assertEquals("yyy", read(new File(dir, "dst/docs/sub/y.txt")));

		relist(() -> menu("Paste"));
		// Pasting again into the same folder prefixes the names with "Copy of", with no space.
		assertEquals("aaa", read(new File(dir, "dst/Copy ofa.txt")));
		assertEquals("yyy", read(new File(dir, "dst/Copy ofdocs/sub/y.txt")));

		new File(dir, "dst/Copy ofa.txt").delete();
		// Turning the earlier copy's name into a folder makes this paste fail.
		new File(dir, "dst/Copy ofa.txt").mkdir();
		relist(() -> menu("Paste"));
		assertEquals("Copying failed", alert("Copying failed"));
	}

	@Test
	public void longClickOffersEncryptAndZipAndDecryptsAnEncStraightAway() throws Exception {
		File a = write(new File(dir, "a.txt"), "aaa");
		File enc = write(new File(dir, "b.enc"), "b");
		write(new File(dir, "c.txt"), "c");
		new File(dir, "c.txt.zip").mkdir();
		openMain();
		// The fixed rows show no context menu and start nothing.
		assertEquals(Collections.emptyList(), longClick("."));
		assertEquals(Collections.emptyList(), longClick(".."));
		assertEquals(Collections.emptyList(), longClick("..Select All"));
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		assertEquals(Arrays.asList("Encrypt", "Zip"), longClick("/a.txt"));
		contextItem("Zip");
		assertTrue(alert("Finished Zipping").endsWith("a.txt.zip"));
		assertEquals(Arrays.asList("a.txt"), entries(new File(dir, "a.txt.zip")));
		longClick("/c.txt");
		// c.txt.zip is a folder, so zipping c.txt fails.
		contextItem("Zip");
		assertEquals("Zipping failed", alert("Zipping failed"));

		longClick("/a.txt");
		contextItem("Encrypt");
		Intent encrypt = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("Encrypt", encrypt.getStringExtra("Encrypt"));
		assertEquals(a.getPath(), encrypt.getStringExtra("/sdcard"));

		// Long-pressing a .enc shows no menu and starts decryption straight away.
		assertEquals(Collections.emptyList(), longClick("/b.enc"));
		Intent decrypt = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("Decrypt", decrypt.getStringExtra("Encrypt"));
		assertEquals(enc.getPath(), decrypt.getStringExtra("/sdcard"));
	}

	@Test
	public void rotatingKeepsBothScreensTheFolderAndWhatWasCopied() throws Exception {
		write(new File(dir, "src/a.txt"), "aaa");
		new File(dir, "dst").mkdir();
		openMain();
		tapAndList("/src");
		check("/a.txt");
		menu("Copy");
		alert("Copied");
		RuntimeEnvironment.setQualifiers("+land");
		mainController.configurationChange();
		// Checks that the configuration change kept the same screen instance, so the open folder
		// and the copied list survive it.
		assertSame(main, mainController.get());
		assertTrue(rows().contains("/a.txt"));
		tapAndList("..");
		tapAndList("/dst");
		relist(() -> menu("Paste"));
		assertEquals("aaa", read(new File(dir, "dst/a.txt")));
		alert("Finished");
		relist(SdcardTestBase::pressOk);
		longClick("/a.txt");
		contextItem("Encrypt");
		EncryptDecprtPattern screen = openPattern();
		RuntimeEnvironment.setQualifiers("+port");
		patternController.configurationChange();
		// The pattern screen likewise stays the same instance across rotation.
		assertSame(screen, patternController.get());
	}
}
