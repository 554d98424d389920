/*
 * Tests that extracting a zip writes its entries under the folder holding the zip, builds
 * directory entries as folders, and aborts at the first entry whose path leaves that folder.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipUtilityTest extends SdcardTestBase {

	@Test
	public void anEntryOutsideTheFolderStopsTheExtraction() throws Exception {
		File zip = new File(dir, "in/evil.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// The escaping entry sits between two normal ones, so the test can show that extraction
		// aborts there rather than skipping it.
		for (String name : new String[] { "ok.txt", "../outside.txt", "later.txt" }) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(name.getBytes());
			zos.closeEntry();
		}
		zos.close();

		new ZipUtility().getZipFiles(zip.getPath());
		assertEquals("ok.txt", read(new File(dir, "in/ok.txt")));
		// "../outside.txt" from the in folder would resolve to dir/outside.txt.
		assertFalse(new File(dir, "outside.txt").exists());
		assertFalse(new File(dir, "in/later.txt").exists());
	}

	@Test
	public void foldersStoredAsEntriesAreMadeAndTheFilesAfterThemExtracted() throws Exception {
		File zip = new File(dir, "tree.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// Each folder entry comes before its files.
		for (String name : new String[] { "docs/", "docs/sub/", "docs/sub/y.txt", "empty/", "a.txt" }) {
			zos.putNextEntry(new ZipEntry(name));
			// Names ending in "/" are directory entries and get no bytes.
			if (!name.endsWith("/")) {
				zos.write(name.getBytes());
			}
			zos.closeEntry();
		}
		zos.close();

		new ZipUtility().getZipFiles(zip.getPath());
		assertEquals("docs/sub/y.txt", read(new File(dir, "docs/sub/y.txt")));
		assertEquals("a.txt", read(new File(dir, "a.txt")));
		// Empty directory entries must still produce a directory.
		assertTrue(new File(dir, "empty").isDirectory());
	}
}
