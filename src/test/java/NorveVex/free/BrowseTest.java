/*
 * Fills the test folder with one file of each kind and checks the main screen's sorted listing,
 * its icon for each type, an image thumbnail, and moving between folders.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BrowseTest extends SdcardTestBase {

	/**
	 * Reads which drawable resource the row's icon was made from, through the Robolectric shadow.
	 */
	private int iconOf(String text) {
		Drawable icon = ((IconifiedText) main.getListAdapter().getItem(row(text))).getIcon();
		return shadowOf(icon).getCreatedFromResId();
	}

	@Test
	public void listsAFolderSortedWithTypeIconsAndNavigates() throws Exception {
		write(new File(dir, "b.txt"), "b");
		write(new File(dir, "a.html"), "a");
		write(new File(dir, "c.mp3"), "c");
		write(new File(dir, "d.zip"), "d");
		write(new File(dir, "e.enc"), "e");
		write(new File(dir, "sub/inner.txt"), "i");
		FileOutputStream png = new FileOutputStream(new File(dir, "f.png"));
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		openMain();

		// The three fixed rows come first, then names with a leading slash in name order, with
		// folders mixed in among files.
		assertEquals(Arrays.asList(".", "..", "..Select All", "/a.html", "/b.txt", "/c.mp3", "/d.zip",
				"/e.enc", "/f.png", "/sub"), rows());
		assertEquals(R.drawable.goroot, iconOf("."));
		assertEquals(R.drawable.uponelevel, iconOf(".."));
		assertEquals(R.drawable.webtext, iconOf("/a.html"));
		assertEquals(R.drawable.text, iconOf("/b.txt"));
		assertEquals(R.drawable.audio, iconOf("/c.mp3"));
		assertEquals(R.drawable.packed, iconOf("/d.zip"));
		assertEquals(R.drawable.lock, iconOf("/e.enc"));
		assertEquals(R.drawable.folder, iconOf("/sub"));
		Drawable thumbnail = ((IconifiedText) main.getListAdapter().getItem(row("/f.png"))).getIcon();
		// The 400-pixel-wide image is shown as a 50-pixel-wide thumbnail.
		assertEquals(50, ((BitmapDrawable) thumbnail).getBitmap().getWidth());
		List<String> shown = rows();
		// Tapping "." lists the current folder again with the same rows.
		relist(() -> {
			tap(".");
			assertEquals(shown, rows());
		});

		tapAndList("/sub");
		assertEquals(Arrays.asList(".", "..", "..Select All", "/inner.txt"), rows());
		tapAndList("..");
		assertEquals("/e.enc", rows().get(7));
		// One ".." from the test folder reaches /sdcard, and the test expects a further ".." to
		// stay there.
		tapAndList("..");
		tapAndList("..");
		assertEquals("/sdcard", NorveVex_2.getCurrentDir().getPath());
	}
}
