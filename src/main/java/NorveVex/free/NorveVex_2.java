/*
 * A file browser activity for external storage that lists the current directory with icons and
 * opens the files it holds. It runs zip, unzip, delete and copy/paste on background threads, and
 * it hands encryption and decryption to a separate pattern activity through explicit intents.
 * Worker threads never touch views. They write the text into mAlertMsg and post what-codes to
 * mAndHandler, which creates, updates and dismisses the dialogs and swaps the list adapter on the
 * main thread. The static currentDirectory and itla are shared with the workers, and
 * mSelectedFileString carries the path that the last click or long click chose.
 */
package NorveVex.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import com.airpush.android.Airpush;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Implements DialogInterface only with the empty cancel and dismiss at the end; the long-click
 * listener records the pressed row for the context menu.
 */
public class NorveVex_2 extends ListActivity implements
		AdapterView.OnItemLongClickListener, DialogInterface {
	private final static boolean FREE_VERSION = false;
	private enum DISPLAYMODE {ABSOLUTE, RELATIVE }
	/**
	 * Fixed to RELATIVE, so every file row's text is its absolute path with the current
	 * directory's path cut off. For example, "/sdcard/Music" in "/sdcard" becomes "/Music", and
	 * the leading separator is what later lets code rebuild full paths by plain concatenation.
	 */
	private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
	/**
	 * The rows currently shown. onListItemClick and onItemLongClick index into it by position, and
	 * the handler replaces it whenever a listing finishes.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Static and shared through getCurrentDir. It starts at "/", but onCreate moves it to
	 * "/sdcard" before any listing is shown.
	 */
	private static File currentDirectory = new File("/");
	/**
	 * Filled by Copy with the selected rows' relative names. Paste resolves those names against
	 * mCopyPath rather than against the directory shown at paste time.
	 */
	private List<IconifiedText> CopiedEntries = new ArrayList<IconifiedText>();
	/**
	 * Static adapter, rebuilt by the handler on every listing. The zip, unzip and delete threads
	 * read its items to find the checked rows.
	 */
	private static IconifiedTextListAdapter itla = null;

	// Dialog constants
	static final int DIALOG_PROGRESS_ID = 1, DIALOG_ALERT_ID = 2;
	/**
	 * Created in onCreateDialog on first use. DIALOG_PROGRESS_FINISH and
	 * DIALOG_PROGRESS_UPDATE_MSG must not arrive before DIALOG_PROGRESS_ID has been handled at
	 * least once.
	 */
	private ProgressDialog mDialog = null;
	private AlertDialog mAlert = null;
	/**
	 * One text buffer that worker threads write and the main thread reads later. It is read when
	 * the message is handled, not when it is sent.
	 */
	private String mAlertMsg = null;


	/**
	 * The remaining what-codes, 0 and 3 to 7, stay distinct from the two dialog ids above so a
	 * single switch can dispatch all of them.
	 */
	protected static final int UPDATE_DIRECTORY_ENTRY_VIEW = 6;
	protected static final int DIALOG_PROGRESS_FINISH = 0;
	protected static final int DIALOG_ALERT_FINISH = 3;
	protected static final int DIALOG_PROGRESS_UPDATE_MSG = 4;
	protected static final int DIALOG_ALERT_UPDATE_MSG = 5;
	protected static final int UPDATE_VIEW = 7;


	/**
	 * Item ids shared by the options menu and the context menu. DECRYPT_ID also serves as a
	 * request code in onCreateContextMenu.
	 */
	private static final int ENCRYPT_ID = 0;
	private static final int ZIP_ID = 1;
	private static final int DECRYPT_ID = 2;
	private static final int UNZIP_ID = 3;
	private static final int DELETE_ID = 4;
	private static final int COPY_ID = 5;
	private static final int PASTE_ID = 6;

	/**
	 * The full path of the row last clicked or long-pressed. browseTo's file branch, the context
	 * menu and the context-menu actions all read it.
	 */
	private String mSelectedFileString = null;
	private String mCurrentDir = null;
	/**
	 * The directory the copied entries were taken from, so a paste in another folder can find the
	 * sources.
	 */
	private String mCopyPath = "/sdcard";
	/** Set by CopyFile and CopyDirectory when an entry fails, so Paste can say so. */
	private boolean mCopyFailed = false;

	private IMAdView mAdView = null;
	/**
	 * Built during activity construction on the main thread, so the no-argument Handler is bound
	 * to the main looper and every case below runs where views may be touched.
	 */
	private Handler mAndHandler = new Handler() {
		/** Gets called on every message that is received */
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case DIALOG_PROGRESS_FINISH:
				mDialog.dismiss();
				break;
			case DIALOG_PROGRESS_ID:
				showDialog(DIALOG_PROGRESS_ID);
				break;
			case DIALOG_ALERT_ID:
				showDialog(DIALOG_ALERT_ID);
				break;
			case DIALOG_ALERT_FINISH:
				mAlert.dismiss();
				break;
			case DIALOG_PROGRESS_UPDATE_MSG:
				// Shows whatever mAlertMsg holds when this message is handled. If a worker has
				// already overwritten the field, the newer text appears instead.
				mDialog.setMessage(mAlertMsg);
				break;
			case DIALOG_ALERT_UPDATE_MSG:
				mAlert.setMessage(mAlertMsg);
				break;
			case UPDATE_DIRECTORY_ENTRY_VIEW:
				// A listing that fill() built replaces the shown list here, on the main thread.
				if (msg.obj != null)
					directoryEntries = (List<IconifiedText>) msg.obj;
				// Sorting needs IconifiedText to be Comparable. It runs on every refresh,
				// including the one that arrives without an obj and keeps the old list.
				Collections.sort(directoryEntries);
				itla = null;
				// A fresh adapter per listing means the checked state held by the previous
				// adapter's items is dropped along with it.
				itla = new IconifiedTextListAdapter(getBaseContext(),
						getLayoutInflater());
				itla.setListItems(directoryEntries);
				setListAdapter(itla);
				break;
			case UPDATE_VIEW:
				// Sent by the alert's Ok button. It lists the disk again, so the results of zip,
				// unzip, delete or paste show up only after the alert is dismissed.
				browseTo(currentDirectory);
				break;
			default:
				Log.d("Android File Browser", "Inside default");
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Airpush(this, "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY", false, true, true);
		setContentView(R.layout.newmain);
		// fill works asynchronously, so the list is empty here and is populated later, when the
		// handler receives UPDATE_DIRECTORY_ENTRY_VIEW.
		browseToRoot();
		registerForContextMenu(getListView());
		getListView().setOnItemLongClickListener(this);
		// Multiple-choice mode lets several rows be checked at once, which the batch actions in
		// the options menu rely on.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The ad view comes from the newmain layout, and onResume repeats the same request.
		mAdView = (IMAdView) findViewById(R.id.imAdview);
		// Required: Create an ad request
		IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(false);
		// Now set this request object on the IMAdView
		mAdView.setIMAdRequest(adRequest);
		// Sends request to load the ad
		mAdView.loadNewAd();
	}


	public static IconifiedTextListAdapter getListAdaptor() {
		return itla;
	}

	public static File getCurrentDir() {
		return currentDirectory;
	}
	/**
	 * When the dialog is created, show() will automatically be called so there
	 * is no need to call it here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("Android File Browser", "onCreateDialog");
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_PROGRESS_ID:
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(mAlertMsg);
			// Not cancellable, so the spinner stays until a DIALOG_PROGRESS_FINISH message
			// dismisses it.
			mDialog.setCancelable(false);
			return mDialog;

		case DIALOG_ALERT_ID:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Dismissing here and then posting UPDATE_VIEW refreshes the listing
							// from disk after every finished operation.
							mAlert.dismiss();
							// Refresh the main activity listView
							mAndHandler.sendEmptyMessage(UPDATE_VIEW);
							return;
						}
					});
			mAlert = builder.create();
			mAlert.setMessage(mAlertMsg);
			mAlert.show();
			return mAlert;

		default:
			break;
		}
		// Any other id yields no dialog.
		return null;
	}


	@Override
	protected void onResume() {

		super.onResume();
		// Required: Create an ad request
		IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(false);
		// Now set this request object on the IMAdView
		mAdView.setIMAdRequest(adRequest);
		// Sends request to load the ad
		mAdView.loadNewAd();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ENCRYPT_ID, 0, "Encrypt");
		menu.add(0, ZIP_ID, 1, "Zip");
		menu.add(0, DECRYPT_ID, 2, "Decrypt");
		menu.add(0, UNZIP_ID, 3, "Unzip");
		menu.add(0, DELETE_ID, 4, "Delete");
		menu.add(0, COPY_ID, 6, "Copy");
		menu.add(0, PASTE_ID, 7, "Paste");
		return true;
	}

	/**
	 * Deletes depth-first. It removes each plain file, recurses into each subdirectory, and then
	 * deletes the directory itself once it has been emptied. For A containing B/x and y, it
	 * deletes x, then B, then y, then A. Any exception, including a null list() for an unreadable
	 * directory, is swallowed, and the directory is left in place.
	 */
	private void DeleteDirectory(String DirName) {
		try {
			File Dir = new File(DirName);
			String[] dirList = Dir.list();
			int i = 0;
			for (i = 0; i < dirList.length; i++) {
				File f = new File(DirName, dirList[i]);
				if (f.isDirectory()) {
					String filePath = f.getPath();
					Log.d("Android File Browser", "Deleting Dir " + filePath);
					// Call this function recursively
					DeleteDirectory(filePath);

				} else
					f.delete();
			}
			Dir.delete();
		}
		// catch exception to handle IOException
		catch (Exception e) {
		}
	}

	/**
	 * Creates dst, then copies each entry beneath it, recursing for subdirectories. For src A
	 * holding sub B and file x, it creates dst, calls CopyDirectory(A/B, dst/B) and then
	 * CopyFile(A/x, dst/x). A failure anywhere sets mCopyFailed so Paste can report it.
	 */
	public void CopyDirectory(String src, String dst) {
		try {
			File cpDir = new File(src);
			String[] dirList = cpDir.list();
			File cpDst = new File(dst);
			// mkdir's result is ignored. If dst cannot be created, the file copies below fail and
			// set mCopyFailed.
			cpDst.mkdir();
			Log.d("Android File Browser", "CopyDirectory : src is " + src);
			Log.d("Android File Browser", "CopyDirectory : dst is " + dst);

			int i = 0;
			for (i = 0; i < dirList.length; i++) {
				File f = new File(cpDir, dirList[i]);
				Log.d("Android File Browser", "CopyDirectory : entry is "
						+ dirList[i]);
				if (f.isDirectory()) {
					Log.d("Android File Browser",
							"CopyDirectory : entry is directory " + dirList[i]);
					String filePath = f.getPath();
					// Call this function recursively
					CopyDirectory(filePath, dst + "/" + dirList[i]);
				} else
					CopyFile(src + "/" + dirList[i], dst + "/" + dirList[i]);

			}
		}
		// catch exception to handle IOException
		catch (Exception e) {
			mCopyFailed = true;
		}
	}

	/**
	 * Streams src into Dst through a 2156-byte buffer, creating Dst first if it is missing. An
	 * existing Dst is truncated by FileOutputStream.
	 */
	public void CopyFile(String src, String Dst) {
		// Both files are closed on every path, an error's too.
		try (FileInputStream fis = new FileInputStream(src)) {
			byte[] readBuffer = new byte[2156];
			File f = new File(Dst);
			if (f.exists() == false)
				f.createNewFile();
			// Updates the progress text once per file, so a directory copy shows each file name in
			// turn.
			mAlertMsg = "Copying " + src;
			mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
			try (FileOutputStream fos = new FileOutputStream(Dst)) {
				BufferedInputStream inB = new BufferedInputStream(fis);
				BufferedOutputStream ouB = new BufferedOutputStream(fos);
				int bytesin;
				while ((bytesin = inB.read(readBuffer)) != -1) {
					ouB.write(readBuffer, 0, bytesin);
				}
				inB.close();
				ouB.close();
				fis.close();
				fos.close();
			}
		}
		// catch exception to handle IOException
		catch (Exception e) {
			mCopyFailed = true;
		}
	}

	/**
	 * Only records what to copy and where it came from; nothing is written until Paste. The
	 * select-all row is excluded because it is not a file.
	 */
	public void CopyFilesandDir() {
		CopiedEntries.clear();
		Iterator<IconifiedText> itr = itla.getListItems().iterator();
		while (itr.hasNext()) {
			IconifiedText entry = itr.next();
			if (entry.isSelectable()) {
				if (!entry.getText().endsWith(
						getString(R.string.selectall_txt)))
					CopiedEntries.add(entry);
			}
		}
		if (CopiedEntries.isEmpty()) {
			// send message to set alarm dialog Please Select File to Copy !!!
			mAlertMsg = "Select files and directories to copy";
			mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
			mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
		} else {
			// Remembered now so a later Paste, possibly in another folder, can build the source
			// paths.
			mCopyPath = currentDirectory.getAbsolutePath();
			mAlertMsg = "Copied";
			mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
			mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
		}
	}

	public boolean CheckMultipleSelect() {
		return false;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case ZIP_ID:
			// Gives each checked row its own archive next to it. For the current directory
			// "/sdcard/Docs" and the row "/notes", it writes "/sdcard/Docs/notes.zip".
			Thread zipThread = new Thread(new Runnable() {
				public void run() {

					{
						// Handle zip operations
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
						mAlertMsg = "Zipping Selected Files";
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

						Iterator<IconifiedText> itr = itla.getListItems()
								.iterator();
						while (itr.hasNext()) {
							IconifiedText entry = itr.next();
							if (entry.isSelectable()
									&& !entry.getText().endsWith(
											getString(R.string.selectall_txt))) {
								try (ZipOutputStream zos = new ZipOutputStream(
										new FileOutputStream(currentDirectory
												.getAbsolutePath()
												+ entry.getText()
												+ ".zip"))) {
									ZipUtility zUti = new ZipUtility();
									Log.d("Android File Browser",
											"onOptionsItemSelected : zipping file "
													+ currentDirectory
															.getAbsolutePath()
													+ entry.getText());
									if (new File(currentDirectory
											.getAbsolutePath()
											+ entry.getText()).isDirectory()) {
										Log.d("Android File Browser",
												"onOptionsItemSelected : zipping dir "
														+ currentDirectory
																.getAbsolutePath()
														+ entry.getText());
										mAlertMsg = "Zipping Directory "
												+ entry.getText();
										mAndHandler
												.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

										// Passes the current directory's path length, for example
										// 12 for "/sdcard/Docs", to the zip helper before it walks
										// the directory.
										int start = currentDirectory
												.getAbsolutePath().length();
										zUti.setStart(start);
										zUti.zipDir(currentDirectory
												.getAbsolutePath()
												+ entry.getText(), zos);

									} else {
										Log.d("Android File Browser",
												"onOptionsItemSelected : zipping file "
														+ currentDirectory
																.getAbsolutePath()
														+ entry.getText());
										mAlertMsg = "Zipping file "
												+ entry.getText();
										mAndHandler
												.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

										zUti.zipFile(currentDirectory
												.getAbsolutePath()
												+ entry.getText(), zos);
									}

									// A failure in one entry is swallowed and the loop moves on,
									// so the final alert reads "Finished Zipping" even when some
									// archives were not written.
									zos.finish();
									zos.close();
								} catch (Exception e) {
								}
							}
						}
						// Remove the progress dialog
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);
						// send message to set alarm dialog
						mAlertMsg = "Finished Zipping ";
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
						// Update Flag
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);

						// Refresh the main activity listView
						mAndHandler.sendEmptyMessage(UPDATE_DIRECTORY_ENTRY_VIEW);
					}
				}
			});
			zipThread.start();
			return true;
		case ENCRYPT_ID:
			// Handle Encryption operattions
			if (CheckMultipleSelect() == true) {
				// Inform user Only single file can be encrypted at one time
				mAlertMsg = "Free version only support single file encryption at a time !!! ";
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
				return true;
			}
			try {
				Intent intent = new Intent();
				// Explicit component in this package. The header and footer extras label the
				// pattern screen, "Encrypt" selects the mode, and the "/sdcard" extra carries
				// either a path or "Multiple Select".
				intent.setClassName("NorveVex.free",
						"NorveVex.free.EncryptDecprtPattern");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.header",
						"Multiple file Encrypt");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.footer",
						"Choose Pattern to Encrypt Multiple File");
				intent.putExtra("Encrypt", "Multi-Encrypt");
				intent.putExtra("/sdcard", "Multiple Select");
				// Request code 1. onActivityResult refreshes on RESULT_OK whatever the code was.
				startActivityForResult(intent, 1);
			} catch (Exception e) {
			}
			return true;

		case DECRYPT_ID:
			// Handle Decryption operation
			if (CheckMultipleSelect() == true) {
				// Inform user Only single file can be decrypted at one time
				mAlertMsg = "Free version only support single file encryption at a time !!! ";
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
				return true;
			}
			try {
				Intent intent = new Intent();
				intent.setClassName("NorveVex.free",
						"NorveVex.free.EncryptDecprtPattern");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.header",
						"Multiple file Decrypt");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.footer",
						"Choose Pattern to Decrypt Multiple File");
				intent.putExtra("Encrypt", "Multi-Decrypt");
				intent.putExtra("/sdcard", "Multiple Select");
				startActivityForResult(intent, 1);
			} catch (Exception e) {
			}
			return true;

		case UNZIP_ID:
			// Handle unzip operation
			Thread unzipThread = new Thread(new Runnable() {
				public void run() {

					// Handle unzip operations
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
					mAlertMsg = "Unzipping Selected Files";
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

					// Only checked rows whose names end in ".zip" are extracted. Each full path is
					// the current directory path plus the relative row text.
					Iterator<IconifiedText> itr = itla.getListItems().iterator();
					while (itr.hasNext()) {
						IconifiedText entry = itr.next();
						if (entry.isSelectable()
								&& entry.getText().endsWith(".zip")) {
							try {
								ZipUtility zUti = new ZipUtility();
								mAlertMsg = "Unzipping " + entry.getText();
								mAndHandler
										.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
								zUti.getZipFiles(currentDirectory.getAbsolutePath()
										+ entry.getText());
							} catch (Exception e) {
							}
						}
					}
					// Remove the progress dialog
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);

					// send message to set alarm dialog
					mAlertMsg = "Finished Unzipping ";
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
					// Update Flag
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
					// Refresh the main activity listView
					mAndHandler.sendEmptyMessage(UPDATE_DIRECTORY_ENTRY_VIEW);

				}
			});
			unzipThread.start();
			return true;
		case DELETE_ID:
			Thread deleteThread = new Thread(new Runnable() {
				public void run() {

					// Handle delete operations
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
					mAlertMsg = "Deleting Selected Files/Directories";
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

					Iterator<IconifiedText> itr = itla.getListItems().iterator();
					while (itr.hasNext()) {
						IconifiedText entry = itr.next();
						if (entry.isSelectable()) {
							// The select-all row is skipped so the loop never tries to delete a
							// path built from its label.
							if (entry.getText().endsWith(
									getString(R.string.selectall_txt))) {
								// Dont delete this entry
								continue;
							}
							// currentDirectory plus the row text gives the full path, because in
							// relative mode the text starts with a separator, for example
							// "/sdcard" + "/old" gives "/sdcard/old".
							if (new File(currentDirectory + entry.getText())
									.isDirectory()) {
								DeleteDirectory(currentDirectory
										+ entry.getText());
							} else {
								new File(currentDirectory + entry.getText())
										.delete();
							}

						}
					}
					// Remove the progress dialog
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);

					// send message to set alarm dialog
					mAlertMsg = "Finished Deleting ";
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
					// Update Flag
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
					// Refresh the main activity listView
					mAndHandler.sendEmptyMessage(UPDATE_DIRECTORY_ENTRY_VIEW);
				}
			});
			deleteThread.start();
			return true;

		case COPY_ID:
			// Handle Copy operation
			CopyFilesandDir();
			return true;

		case PASTE_ID:
			// Paste needs a prior Copy, because CopiedEntries is the only source list.
			if (CopiedEntries.isEmpty()) {
				// send message to set alarm dialog Please Select File to Copy !!!
				mAlertMsg = "Nothing to Paste";
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
				mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
				return true;
			}

			Thread lthread = new Thread(new Runnable() {
				public void run() {

					// Handle copy operations
					mCopyFailed = false;
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
					mAlertMsg = "Copying Selected Files/Directories";
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);

					Iterator<IconifiedText> itr = CopiedEntries.iterator();
					while (itr.hasNext()) {
						IconifiedText entry = itr.next();
						// Source and destination share the relative name. For example, "/a.txt"
						// copied from "/sdcard" into "/sdcard/Docs" gives "/sdcard/a.txt" and
						// "/sdcard/Docs/a.txt".
						String ToCopy = mCopyPath + entry.getText();
						String Destination = currentDirectory + entry.getText();
						// Sources removed since the copy are skipped without setting the failure
						// flag.
						if (new File(ToCopy).exists()) {
							// On a clash, the leading separator is dropped and the prefix is
							// added, so "/a.txt" becomes "/sdcard/Docs/Copy ofa.txt".
							if (new File(Destination).exists()) {
								Destination = currentDirectory + "/Copy of"
										+ entry.getText().substring(1,
												entry.getText().length());
							}
							if (new File(ToCopy).isDirectory()) {
								CopyDirectory(ToCopy, Destination);

							} else {
								CopyFile(ToCopy, Destination);
							}

						}

					}
					// Remove the progress dialog
					mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);

					// send message to set alarm dialog
					mAlertMsg = mCopyFailed ? "Copying failed" : "Finished Copying ";
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
					// Update Flag
					mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
					// Refresh the main activity listView
					mAndHandler.sendEmptyMessage(UPDATE_DIRECTORY_ENTRY_VIEW);
				}
			});
			lthread.start();
			return true;

		}
		return false;
	}

	/**
	 * Copies until read returns -1, then closes both streams, so callers must not use either
	 * stream afterwards.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);

		in.close();
		out.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Android File Browser", "onActivityResult" + resultCode);
		if (resultCode == RESULT_OK) {
			// Refresh the listview, because there will be a change (Encrypted File)
			browseTo(currentDirectory);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// mSelectedFileString was set by onItemLongClick just before this runs. The current-dir,
		// up-one-level and select-all rows get no menu.
		if (mSelectedFileString.endsWith(getString(R.string.selectall_txt))
				|| mSelectedFileString
						.endsWith(getString(R.string.current_dir))
				|| mSelectedFileString.endsWith(getString(R.string.up_one_level))) {
			return;
		}
		// Encrypted files get no menu at all. The long press launches decryption at once, with
		// request code DECRYPT_ID.
		if (!mSelectedFileString.endsWith(".enc")) {
			menu.add(0, ENCRYPT_ID, 0, "Encrypt");
			menu.add(1, ZIP_ID, 1, "Zip");
		} else {
			// encrypted file , so just decrypt
			Intent intent = new Intent();
			intent.setClassName("NorveVex.free",
					"NorveVex.free.EncryptDecprtPattern");
			intent.putExtra("com.android.settings.ConfirmLockPattern.header",
					"Decrypt");
			intent.putExtra("com.android.settings.ConfirmLockPattern.footer",
					"Choose Pattern to Decrypt File/Dir");
			intent.putExtra("Encrypt", "Decrypt");
			intent.putExtra("/sdcard", mSelectedFileString);
			startActivityForResult(intent, DECRYPT_ID);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ENCRYPT_ID:
			Log.d("Android File Browser", "File Name" + mSelectedFileString);
			try {
				Intent intent = new Intent();
				intent.setClassName("NorveVex.free",
						"NorveVex.free.EncryptDecprtPattern");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.header",
						"Encrypt");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.footer",
						"Choose Pattern to Encrypt File");
				intent.putExtra("Encrypt", "Encrypt");
				intent.putExtra("/sdcard", mSelectedFileString);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
			}
			return true;
		case ZIP_ID:
			Thread lThread = new Thread(new Runnable() {
				public void run() {
					{
						try (ZipOutputStream zos = new ZipOutputStream(
								new FileOutputStream(mSelectedFileString
										+ ".zip"))) {
							ZipUtility zUti = new ZipUtility();
							Log.d("Android File Browser", "Zipping file "
									+ mSelectedFileString);
							if (new File(mSelectedFileString).isDirectory()) {
								mAlertMsg = "Zipping Directory "
										+ mSelectedFileString;
								mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
								mAndHandler
										.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
								// For a directory "/sdcard/Docs/Photos", the parent "/sdcard/Docs"
								// has length 12, and that length is what the zip helper receives.
								int start = new File(mSelectedFileString).getParent()
										.length();
								zUti.setStart(start);
								zUti.zipDir(mSelectedFileString, zos);
							} else {
								mAlertMsg = "Zipping file " + mSelectedFileString;
								mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
								mAndHandler
										.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
								zUti.zipFile(mSelectedFileString, zos);
							}

							zos.finish();
							zos.close();
							mAlertMsg = "Finished Zipping. Zipped file is "
									+ mSelectedFileString + ".zip";
						} catch (Exception e) {
							// Unlike the batch zip, a failure here is reported in the alert text.
							mAlertMsg = "Zipping failed";
						}
						// Remove the progress dialog
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);

						// send message to set alarm dialog
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
						// Update Flag
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
					}
				}

			});

			lThread.start();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	// Set current dir to root
	private void browseToRoot() {
		// "/sdcard" serves as the browser's top level, and upOneLevel never goes above it.
		browseTo(new File("/sdcard"));
	}

	// Go one level up
	private void upOneLevel() {
		// At the filesystem root getParent is null, so nothing happens. At "/sdcard" the same
		// folder is simply listed again.
		if (currentDirectory.getParent() != null) {
			if (currentDirectory.getAbsolutePath()
					.equals("/sdcard")) {
				// "/sdcard" is treated as the top level, no more up possible.
				browseTo(new File("/sdcard"));
			} else {
				browseTo(currentDirectory.getParentFile());
			}
		}
	}

	// Browse to specific directory or open file, if it is a file
	private void browseTo(final File aDirectory) {
		if (aDirectory.isDirectory()) {
			// Assigns the static field through the instance, so getCurrentDir sees the change at
			// once, before the listing thread finishes.
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		} else {
			// Handle different forms of file
			if (mSelectedFileString.endsWith(".enc")) {
				Intent intent = new Intent();
				// This class is the EncryptDecrypt class
				intent.setClassName("NorveVex.free",
						"NorveVex.free.EncryptDecprtPattern");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.header",
						"Decrypt");
				intent.putExtra(
						"com.android.settings.ConfirmLockPattern.footer",
						"Choose Pattern to Decrypt File");
				intent.putExtra("Encrypt", "Decrypt");
				intent.putExtra("/sdcard", mSelectedFileString);
				startActivityForResult(intent, 1);
			} else if (mSelectedFileString.endsWith(".zip")) {
				Thread lThread = new Thread(new Runnable() {
					public void run() {

						ZipUtility zUti = new ZipUtility();
						mAlertMsg = "Unzipping " + mSelectedFileString;
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
						// Extraction runs on this thread, while the progress dialog is driven
						// through the handler.
						zUti.getZipFiles(mSelectedFileString);
						// Remove the progress dialog
						mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);

						// send message to set alarm dialog
						mAlertMsg = "Unzip file is " + mSelectedFileString;
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_ID);
						// Update Flag
						mAndHandler.sendEmptyMessage(DIALOG_ALERT_UPDATE_MSG);
					}

				});

				lThread.start();
			} else {

				try {
					// Open the file with the mime type of its extension
					MimeTypeMap mm = MimeTypeMap.getSingleton();
					// current file
					String extension = MimeTypeMap
							.getFileExtensionFromUrl(aDirectory.getAbsolutePath());
					// The MIME type comes from the extension alone. An unknown extension yields
					// null, leaving the intent with no type.
					String mimeType = mm.getMimeTypeFromExtension(extension);
					// Create a intent to open the file
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

					intent.setDataAndType(Uri.fromFile(aDirectory), mimeType);
					// Opening in a new task keeps the viewer out of this activity's back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				} catch (Exception e) {
					// so no activity can be found to handle the file type
				}
			}

		}

	}

	/**
	 * A case-sensitive suffix test against each configured ending. An empty array gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
	 * power-of-two sample size. Any exception yields null, and the caller then falls back to the
	 * generic image icon.
	 */
	private BitmapDrawable ImageToThumbnail(String filepath) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, o);

			final int REQUIRED_SIZE = 50;

			int scale = 1;
			// Power of two sample size that brings the larger side near REQUIRED_SIZE
			if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
				// scale = 2^round(log2(max/50)). For 400x300, 50/400 = 0.125 gives exactly 3, so
				// scale is 8 and the bitmap is 50x37. For a 1000-pixel side, log2(20) ≈ 4.32
				// rounds to 4, giving 16 and 62 pixels.
				scale = (int) Math.pow(2,
						(int) Math.round(Math.log(REQUIRED_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			Bitmap b = BitmapFactory.decodeFile(filepath, o2);
			return (new BitmapDrawable(b));
		} catch (Exception e) {
			return null;
		}
	}

	// Fills the list with the entries of the current directory on a background thread
	private void fill(File[] files) {
		// The worker fills a list of its own, which the handler puts in place of the shown one. The
		// files argument is never read, because the worker lists currentDirectory again.
		final List<IconifiedText> entries = new ArrayList<IconifiedText>();
		// Rows are added as current dir, up-one-level (only when a parent exists), select-all and
		// then the files. The handler sorts them afterwards, so this order is not what is
		// displayed.
		Thread lThread = new Thread(new Runnable() {
			public void run() {
				mAlertMsg = "Loading ...";
				mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
				mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
				// file names will be relative to current dir.
				Drawable currentIcon = null;
				// add Current Dir reference
				IconifiedText iTxt = new IconifiedText(
						getString(R.string.current_dir),
						getResources().getDrawable(R.drawable.goroot));
				entries.add(iTxt);

				// add Up one level entry
				iTxt = new IconifiedText(getString(R.string.up_one_level),
						getResources().getDrawable(R.drawable.uponelevel));

				// Skipped at the filesystem root, where there is nothing to go up to.
				if (currentDirectory.getParent() != null)
					entries.add(iTxt);
				iTxt = new IconifiedText(getString(R.string.selectall_txt), null);
				entries.add(iTxt);
				File[] lfiles = currentDirectory.listFiles();
				// A folder that cannot be listed shows no entries
				if (lfiles == null)
					lfiles = new File[0];
				for (File currentFile : lfiles) {
					// Directories get the folder icon. Files are matched against the configured
					// endings in a fixed order: image, web text, package, audio, encrypted. The
					// first match wins, and the text icon is the fallback.
					if (currentFile.isDirectory()) {
						currentIcon = getResources().getDrawable(R.drawable.folder);

					} else {

						String fileName = currentFile.getName();
						if (checkEndsWithInStringArray(fileName, getResources()
								.getStringArray(R.array.fileEndingImage))) {
							// Decoding thumbnails is the slow step, so the progress text names
							// each image.
							mAlertMsg = "Drawing Bitmap for " + fileName;
							mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_UPDATE_MSG);
							BitmapDrawable thumbnail = ImageToThumbnail(currentFile
									.getAbsolutePath());
							if (thumbnail != null)
								currentIcon = thumbnail;
							else
								currentIcon = getResources().getDrawable(
										R.drawable.image);

						} else if (checkEndsWithInStringArray(fileName, getResources()
								.getStringArray(R.array.fileEndingWebText))) {
							currentIcon = getResources().getDrawable(R.drawable.webtext);
						} else if (checkEndsWithInStringArray(fileName, getResources()
								.getStringArray(R.array.fileEndingPackage))) {
							currentIcon = getResources().getDrawable(R.drawable.packed);
						} else if (checkEndsWithInStringArray(fileName, getResources()
								.getStringArray(R.array.fileEndingAudio))) {
							currentIcon = getResources().getDrawable(R.drawable.audio);
						} else if (checkEndsWithInStringArray(fileName, getResources()
								.getStringArray(R.array.fileEndingEnc))) {
							currentIcon = getResources().getDrawable(R.drawable.lock);
						} else {
							currentIcon = getResources().getDrawable(R.drawable.text);
						}

					}
					// add file name to the list as relative to current
					switch (displayMode) {
					case ABSOLUTE:
						iTxt = new IconifiedText(currentFile.getPath(),
								currentIcon);
						entries.add(iTxt);
						break;
					case RELATIVE: // On relative Mode, strip the current path
						// Cuts the current path off the absolute path. With "/sdcard" (length 7),
						// "/sdcard/Music" yields "/Music".
						int currentPathStringLength = currentDirectory
								.getAbsolutePath().length();
						entries.add(new IconifiedText(currentFile
								.getAbsolutePath().substring(
										(currentPathStringLength)), currentIcon));

						break;
					}
				}

				// Notify main thread to refresh
				mAndHandler.obtainMessage(UPDATE_DIRECTORY_ENTRY_VIEW, entries).sendToTarget();
				// Remove the progress dialog
				mAndHandler.sendEmptyMessage(DIALOG_PROGRESS_FINISH);
				// Asks for a collection after a listing that may have decoded many thumbnails.
				System.gc();
			}// end run()

		});

		lThread.start();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Get the name of the string selected
		String selectedFileString = directoryEntries.get(position).getText();

		// string will show as . for current directory
		if (selectedFileString.equals(".")) {
			// Refresh
			browseTo(currentDirectory);
		} else if (selectedFileString.equals("..")) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.displayMode) {
			case RELATIVE: // On relative Mode, we have to add the current-path
							// to the beginning
				clickedFile = new File(
						this.currentDirectory
								.getAbsolutePath()
								+ this.directoryEntries.get(position)
										.getText());
				mSelectedFileString = this.currentDirectory.getAbsolutePath()
						+ this.directoryEntries.get(position).getText();
				break;
			case ABSOLUTE: // On absolute Mode, we have the full path to work
							// with
				clickedFile = new File(this.directoryEntries.get(position)
						.getText());
				mSelectedFileString = this.directoryEntries.get(position).getText();
				break;
			}

			if (clickedFile != null) {
				this.browseTo(clickedFile);
			}
			// browseTo sets currentDirectory synchronously, so this already holds the new folder
			// even though its listing is still loading.
			mCurrentDir = currentDirectory.getAbsolutePath();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d("Android File Browser", "onItemLongClick Position id " + position);
		// Builds the full path the same way as a click, because the context menu that follows
		// reads this field.
		mSelectedFileString = currentDirectory
				+ this.directoryEntries.get(position).getText();
		Log.d("Android File Browser", "onItemLongClick Position id "
				+ mSelectedFileString);
		// return true if event consumed
		return false;
	}

	/** Called when Dialog is cancelled */
	public void cancel() {
		return;
	}

	/** Called when dialog is dismissed */
	public void dismiss() {
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
