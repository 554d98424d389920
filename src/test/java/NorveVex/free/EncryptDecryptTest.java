/*
 * Drives the pattern screen to encrypt and decrypt single files, folders and menu selections. It
 * checks each result message, which files exist afterwards, and their contents. Each test opens
 * the main screen on its folder, opens the pattern screen from a row or the options menu, draws a
 * pattern, and hands the result back to the main screen through the SdcardTestBase helpers. A file
 * encrypted with one pattern is expected to decrypt only with that same pattern.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import java.io.File;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;

public class EncryptDecryptTest extends SdcardTestBase {

	/** The device's platform serves PBEWithMD5AndDES from Bouncy Castle first, as here. */
	@Before
	public void deviceProviderOrder() {
		// insertProviderAt ignores a provider whose name is already installed, so BC is removed
		// first and then lands at position 1.
		Security.removeProvider("BC");
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/** Opens the pattern screen for a row: long click and Encrypt, or a tap on a .enc. */
	private EncryptDecprtPattern patternFor(String text) {
		// A .enc row opens the decrypt screen on a tap; any other row needs the context menu.
		if (text.endsWith(".enc")) {
			tap(text);
		} else {
			longClick(text);
			contextItem("Encrypt");
		}
		return openPattern();
	}

	/** Draws the pattern on the screen for a row and returns the result dialog's message. */
	private String drawFor(String text, String start, int... cells) {
		EncryptDecprtPattern screen = patternFor(text);
		draw(screen, cells);
		return result(screen, start);
	}

	@Test
	public void encryptsAFileWithAPatternAndOnlyThatPatternDecryptsIt() throws Exception {
		File a = write(new File(dir, "a.txt"), "secret text");
		openMain();
		EncryptDecprtPattern screen = patternFor("/a.txt");
		draw(screen, 0, 1, 2, 5);
		assertEquals("Successfully encrypted file. Newly generated file is " + a + ".enc",
				result(screen, "Success"));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertTrue(rows().contains("/a.txt.enc"));
		File enc = new File(dir, "a.txt.enc");
		assertNotEquals("secret text", read(enc));
		assertTrue(a.exists());

		// Decrypting while the source still exists refuses to overwrite it.
		assertEquals("Decrypted File Already exists !!! ", drawFor("/a.txt.enc", "Decrypted", 0, 1, 2, 5));
		a.delete();
		// Pattern 0, 3, 6, 7 differs from 0, 1, 2, 5, so decryption fails and writes no file.
		assertEquals("Decryption failed, wrong pattern !!! ",
				drawFor("/a.txt.enc", "Decryption failed", 0, 3, 6, 7));
		assertFalse(a.exists());
		assertEquals("Successfully decrypted file. Decrypted File is " + a,
				drawFor("/a.txt.enc", "Success", 0, 1, 2, 5));
		assertEquals("secret text", read(a));
		// Decryption leaves the encrypted file in place when the check box is not set.
		assertTrue(enc.exists());
	}

	@Test
	public void theCheckBoxDeletesTheSource() throws Exception {
		File a = write(new File(dir, "a.txt"), "secret text");
		openMain();
		EncryptDecprtPattern screen = patternFor("/a.txt");
		((CheckBox) screen.findViewById(R.id.checkText)).setChecked(true);
		draw(screen, 4, 5, 8);
		result(screen, "Success");
		assertFalse(a.exists());

		screen = patternFor("/a.txt.enc");
		CheckBox check = (CheckBox) screen.findViewById(R.id.checkText);
		// On the decrypt screen, the same check box is labelled for the encrypted file.
		assertEquals("Delete Encrypted File(s)", check.getText().toString());
		check.setChecked(true);
		draw(screen, 4, 5, 8);
		result(screen, "Success");
		assertEquals("secret text", read(a));
		assertFalse(new File(dir, "a.txt.enc").exists());
	}

	@Test
	public void aFolderBecomesAnEncryptedZipAndComesBack() throws Exception {
		write(new File(dir, "docs/x.txt"), "xxx");
		write(new File(dir, "docs/sub/y.txt"), "yyy");
		openMain();
		drawFor("/docs", "Success", 2, 4, 6);
		assertTrue(new File(dir, "docs.zip.enc").exists());
		// The folder is zipped and the zip is encrypted; only the .enc is left.
		assertFalse(new File(dir, "docs.zip").exists());

		delete(new File(dir, "docs"));
		drawFor("/docs.zip.enc", "Success", 2, 4, 6);
		assertEquals("xxx", read(new File(dir, "docs/x.txt")));
		assertEquals("yyy", read(new File(dir, "docs/sub/y.txt")));
		// Decrypting unpacks the whole tree and removes the intermediate zip.
		assertFalse(new File(dir, "docs.zip").exists());
	}

	@Test
	public void menuEncryptAndDecryptWorkOnEverySelectedEntry() throws Exception {
		write(new File(dir, "a.txt"), "aaa");
		write(new File(dir, "docs/sub/y.txt"), "yyy");
		openMain();
		check("/a.txt");
		check("/docs");
		menu("Encrypt");
		EncryptDecprtPattern screen = openPattern();
		// The menu passes a Multi- mode in the same extra rather than a single file's mode.
		assertEquals("Multi-Encrypt", patternIntent.getStringExtra("Encrypt"));
		draw(screen, 0, 4, 8, 7);
		result(screen, "Success");
		new File(dir, "a.txt").delete();
		delete(new File(dir, "docs"));

		// Tapping "." lists the folder again so the new .enc rows can be checked.
		relist(() -> tap("."));
		check("/a.txt.enc");
		check("/docs.zip.enc");
		menu("Decrypt");
		screen = openPattern();
		assertEquals("Multi-Decrypt", patternIntent.getStringExtra("Encrypt"));
		draw(screen, 0, 4, 8, 7);
		result(screen, "Success");
		assertEquals("aaa", read(new File(dir, "a.txt")));
		assertEquals("yyy", read(new File(dir, "docs/sub/y.txt")));
	}

	@Test
	public void theMenuModesReportAFailureAndLoseNoFile() throws Exception {
		File a = write(new File(dir, "a.txt"), "aaa");
		// a.txt.enc is made a folder, so encrypting a.txt to that name fails.
		write(new File(dir, "a.txt.enc/in.txt"), "i");
		File b = write(new File(dir, "b.txt"), "bbb");
		openMain();
		check("/a.txt");
		check("/b.txt");
		menu("Encrypt");
		EncryptDecprtPattern screen = openPattern();
		((CheckBox) screen.findViewById(R.id.checkText)).setChecked(true);
		draw(screen, 0, 1, 2);
		// With the check box set, a.txt, whose encryption failed, is kept, while b.txt is still
		// encrypted and deleted.
		assertEquals("Encryption failed", result(screen, "Encryption failed"));
		assertEquals("aaa", read(a));
		assertFalse(b.exists());

		check("/b.txt.enc");
		menu("Decrypt");
		screen = openPattern();
		// b.txt was encrypted with 0, 1, 2, so 3, 4, 5 is wrong and no b.txt appears.
		draw(screen, 3, 4, 5);
		assertEquals("Decryption failed, wrong pattern !!! ", result(screen, "Decryption failed"));
		assertFalse(b.exists());

		write(b, "new");
		check("/b.txt.enc");
		menu("Decrypt");
		screen = openPattern();
		draw(screen, 3, 4, 5);
		// Even with the wrong pattern, an existing b.txt gives the already-exists message and
		// keeps its new content.
		assertEquals("Decrypted File Already exists !!! ", result(screen, "Decrypted"));
		assertEquals("new", read(b));
	}
}
