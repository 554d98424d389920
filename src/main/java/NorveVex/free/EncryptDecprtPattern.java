/*
 * Asks the user to draw a lock pattern and uses the pattern as a passphrase to encrypt or decrypt
 * files on background threads. The launching intent supplies header and footer text, the selected
 * path and a mode (Encrypt, Decrypt, Multi-Encrypt or Multi-Decrypt). onCreate stores these, and
 * onPatternDetected picks one of four paths: a single file, a directory zipped and then encrypted,
 * or the selected entries of the file list for the two multi modes. Worker threads change no views
 * themselves: they post codes to mEncryptDecryptHandler, which shows, updates and dismisses the
 * progress spinner and shows the result dialog. Pressing Ok on any result dialog sets RESULT_OK
 * and finishes the activity.
 */
package NorveVex.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.airpush.android.Airpush;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Fields such as mSelectedFileString, mProgMsg and mConvertedFileName are written by worker
 * threads and read on the UI thread when the handler builds or updates a dialog.
 */
public class EncryptDecprtPattern extends Activity implements DialogInterface {
	/**
	 * Each id is also a Handler message code: a worker sends the number and the handler shows the
	 * dialog with that id.
	 */
	static final int DIALOG_ENCRYPT_SUCCESS_ID = 0;
	static final int DIALOG_ENCRYPT_FAIL_ID = 1;
	static final int DIALOG_DECRYPT_SUCCESS_ID = 2;
	static final int DIALOG_DECRYPT_FAIL_ID = 3;
	/**
	 * The progress id creates the spinner in onCreateDialog; 6 and 7 are never passed to
	 * showDialog and are only handled in the Handler, to dismiss the spinner or to change its
	 * text.
	 */
	static final int DIALOG_PROGRESS_ID = 4;
	static final int DIALOG_FILE_EXISTS_ID = 5;
	static final int DIALOG_PROGRESS_DISMISS_ID = 6;
	static final int DIALOG_PROGRESS_MSG_ID = 7;
	
    /**
     * Intent extra keys; their values are shown unchanged in the header and footer text views.
     */
    public static final String HEADER_TEXT =
        "com.android.settings.ConfirmLockPattern.header";
    public static final String FOOTER_TEXT =
        "com.android.settings.ConfirmLockPattern.footer";
    /**
     * These are keys, not values: the extra stored under the key "Encrypt" holds the mode string,
     * and the one under "/sdcard" holds the selected path.
     */
    public static final String SELECTED_MODE = "Encrypt" ;
    public static final String SELECTED_FILE_STRING = "/sdcard";
  
    private LockPatterView mLockPatternView ;
    private LockPatternUtils mLockPatternUtils ;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;

    /**
     * Path being processed; in the multi modes the worker threads overwrite it for each entry.
     */
    private String mSelectedFileString ;
    /**
     * Text used in the success dialogs; it must be written before the success code is sent,
     * because onCreateDialog reads it when it builds the message.
     */
    private String mConvertedFileName ;
    /**
     * In the decrypt modes its label becomes "Delete Encrypted File(s)". When it is checked, the
     * source (plain file, directory or .enc file) is deleted after a successful step.
     */
    private CheckBox mCheckBox ;
    private String mMode ;
    /**
     * Assigned only in onCreateDialog for the progress id, so PROGRESS_MSG and PROGRESS_DISMISS
     * messages depend on DIALOG_PROGRESS_ID having been handled first.
     */
    private ProgressDialog mdialog ;
    /**
     * Written by worker threads and read by the handler when a DIALOG_PROGRESS_MSG_ID message
     * arrives, so it has to be set before that message is sent.
     */
    private String mProgMsg = "Just Doing it ..." ;
    /**
     * True only when the mode is Encrypt and the selected path is a directory; a drawn pattern
     * then starts ZipAndEncryptDir.
     */
    private boolean mIsDir = false ;
    private Thread mZipandEncryptThread = null;
	/**
	 * Length of the parent path of the directory being zipped, passed to the zip utility's
	 * setStart before zipDir.
	 */
	int mStart = 0 ;
    /**
     * One instance, shared by every worker thread this activity starts.
     */
    ZipUtility mZipUtility = new ZipUtility();
    private IMAdView mAdView = null;
    
    /**
     * Requests a new ad each time the activity returns to the foreground; onCreate makes the first
     * request and binds mAdView, which this method needs.
     */
    @Override
    protected void onResume() {
        super.onResume();
		IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(false); 
		mAdView.setIMAdRequest(adRequest);
        mAdView.loadNewAd();
            
    }   
    
    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper. Codes posted by workers are therefore handled on the UI thread, one at a
     * time and in the order they were sent.
     */
    public Handler mEncryptDecryptHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    		case DIALOG_ENCRYPT_SUCCESS_ID:
    			showDialog(DIALOG_ENCRYPT_SUCCESS_ID) ;
    			break;
    			
    		case DIALOG_ENCRYPT_FAIL_ID:
    			showDialog(DIALOG_ENCRYPT_FAIL_ID) ;
    			break;
    			
    		case DIALOG_DECRYPT_SUCCESS_ID:
    			showDialog(DIALOG_DECRYPT_SUCCESS_ID) ;
    			break;
    			
    		case DIALOG_DECRYPT_FAIL_ID:
    			showDialog(DIALOG_DECRYPT_FAIL_ID) ;
    			break;	
    			
    		case DIALOG_PROGRESS_ID:
    			showDialog(DIALOG_PROGRESS_ID) ;
    			break;
    			
    		// The new text is read from mProgMsg when the message is handled, not when it was
    		// sent, so a later write by the worker may be shown instead.
    		case DIALOG_PROGRESS_MSG_ID:
    			mdialog.setMessage(mProgMsg) ;
    			break;
    			
    		case DIALOG_FILE_EXISTS_ID:
    			showDialog(DIALOG_FILE_EXISTS_ID) ;
    			break;
    			
    		// Hides the spinner without discarding it, so a later showDialog(DIALOG_PROGRESS_ID)
    		// shows the same ProgressDialog again.
    		case DIALOG_PROGRESS_DISMISS_ID:
    			mdialog.dismiss() ;
    			
    			break;
    			
			default :	
				break;
			
    		}    		   		    		
    	}    	
    } ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Airpush(this, "YOUR_AIRPUSH_APP_ID", "airpush", false, true, true);
        // Used only to turn the list of drawn cells into the passphrase string in
        // onPatternDetected.
        mLockPatternUtils = new LockPatternUtils(getContentResolver());
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lockview);

        mHeaderTextView = (TextView) findViewById(R.id.headerText);
        mLockPatternView = (LockPatterView) findViewById(R.id.lockPattern);
        mFooterTextView = (TextView) findViewById(R.id.footerText);
        mCheckBox = (CheckBox)findViewById(R.id.checkText) ;
        mAdView = (IMAdView) findViewById(R.id.imAdview);
       
        Intent intent = getIntent();
        if (intent != null) {
            mHeaderTextView.setText(intent.getCharSequenceExtra(HEADER_TEXT));
            mFooterTextView.setText(intent.getCharSequenceExtra(FOOTER_TEXT));
            // The cast works only if the extra was put as a String; a missing extra leaves the
            // field null.
            mSelectedFileString = (String) intent.getCharSequenceExtra(SELECTED_FILE_STRING) ;
            // The mode extra must be present, because the equals calls below dereference mMode.
            mMode = (String) intent.getCharSequenceExtra(SELECTED_MODE) ;
            Log.d("AndroidFileBrower", "Selected mode " + mMode);           
            // Only the label changes with the mode; the same box controls deletion in both
            // directions.
            if ( mMode.equals("Decrypt") || mMode.equals("Multi-Decrypt") )
            {
            	mCheckBox.setText("Delete Encrypted File(s)") ;
            }
            Log.d("Encrypt-Decrypt Pattern", "Directory selected for enc"+mSelectedFileString );
            if(!mMode.equals("Multi-Encrypt") || !mMode.equals("Multi-Decrypt") )
            {
            	Log.d("Android File Browser", "Selected mode is multi encrypt");
            	File file = new File(mSelectedFileString) ;
            	// Only Encrypt mode on a directory takes the zip path; a plain file stays on the
            	// single-file path.
            	if(file.isDirectory() && mMode.equals("Encrypt"))
            	{
            		Log.d("Encrypt-Decrypt Pattern", "Directory selected for enc"+mSelectedFileString );
            		mIsDir = true ;
            	}
          	
            }
            
        }
         
        // No work starts until a pattern is drawn; the listener's onPatternDetected starts every
        // path.
        mLockPatternView.setOnPatternListener(mConfirmExistingLockPatternListener);
        
        IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(false); 
		mAdView.setIMAdRequest(adRequest);
        mAdView.loadNewAd();
     }

 
    /**
     * Called only for configuration changes the activity is declared to handle itself; it adds
     * nothing to the default behaviour.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Only onPatternDetected does any work; the start, clear and cell-added callbacks are empty.
     * The helper methods declared inside run on the worker threads it starts.
     */
    private LockPatterView.OnPatternListener mConfirmExistingLockPatternListener
    		= new LockPatterView.OnPatternListener() {

        public void onPatternStart() {
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<LockPatterView.Cell> pattern) {
        }

        // The boolean returned by File.delete is ignored, and callers carry on whether or not the
        // file was removed.
        private void DeleteFile ( String FileName)
        {
    		File f = new File(FileName) ;
    		f.delete();     
        }
        
        // Decides whether FileName exists by listing its parent directory and comparing each
        // entry's absolute path with FileName as a string. The name must therefore be in the same
        // absolute form that listFiles produces.
        private boolean CheckFileExists(String FileName)
        {
        	int i = 0 ;
        	String Dir = "/sdcard" ;
        	boolean value = false ;
        	
        	Log.d("Encrypt-Decrypt Pattern", "CheckFileExists Enter "+FileName);
        	// Walks back from the end to the last '/'. For /sdcard/docs/a.txt (length 18) the loop
        	// stops at i = 13, where charAt(12) is '/', which gives Dir /sdcard/docs.
        	for ( i = FileName.length() ; i >= 0 ; i--)
        	{

        		if(FileName.charAt(i-1) == '/')
        		{
        			Dir = FileName.substring(0, i-1) ;
        			
        			Log.d("Encrypt-Decrypt Pattern", "CheckFileExists Dir "+Dir);
        			break ;
        		}
        	}        	
 
        	Log.d("Encrypt-Decrypt Pattern", "CheckFileExists after / check "+Dir);
        	File DirName = new File (Dir) ;
    		File[] files = DirName.listFiles();
    		for(File currentFile: files)
    		{
    			// Stops at the first exact string match; any other spelling of the same path does
    			// not count as a match.
    			if ( currentFile.getAbsolutePath().equals(FileName))
    			{
    				Log.d("Encrypt-Decrypt Pattern", "CheckFileExists found file");

    				value = true ; 
    				break ;
    			}
    		}
    		Log.d("Encrypt-Decrypt Pattern", "CheckFileExists Exit "+Dir);
        	return value ;
        }
        
        // Removes a directory tree depth first. Every child goes before its directory because
        // File.delete fails on a non-empty directory. An exception ends the walk with no report
        // and leaves whatever was not yet deleted.
        private void DeleteDirectory ( String DirName)
        {
        	try {
        		File Dir = new File(DirName);
        		String[] dirList = Dir.list();
                for (int i=0; i<dirList.length; i++) {
                	File f = new File(DirName, dirList[i]);
            		if (f.isDirectory()) {
            			String filePath = f.getPath();
            			Log.d("Android File Browser", "Deleting Dir "+filePath );
            			DeleteDirectory(filePath) ;
            		}
            		else
            		{
            			f.delete();
            		}
                }
                Dir.delete() ;
        		
        	}catch (Exception e)
        	{
        		
        	}
        	
        }
        // On one new thread, zips the selected directory into <dir>.zip, encrypts that into
        // <dir>.zip.enc, removes the plain zip and, if the box is checked, removes the directory
        // too. Only Encrypt mode does anything. A failed zip sends only the dismiss code and shows
        // no result dialog.
        private void ZipAndEncryptDir (String sPattern)
        {
        	// Copied to a final local so the anonymous Runnable can capture it.
        	final String Pattern = sPattern ;
         	mZipandEncryptThread = new Thread(new Runnable() {
        		public void run() {
        			try { 
    					if(mMode.equals("Encrypt"))
    					{
    						Log.d("Encrypt-Decrypt Pattern", "Output File"+mSelectedFileString + ".zip" );
			    			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(mSelectedFileString + ".zip"))) {
			    	
				    			// For /sdcard/photos the parent is /sdcard, which gives 7; the zip
				    			// utility receives this value before zipDir.
				    			mStart = new File(mSelectedFileString).getParent().length();
				    			mZipUtility.setStart(mStart) ;
			    	
				    			// The spinner is requested before any progress text is sent, so
				    			// mdialog exists when the handler processes
				    			// DIALOG_PROGRESS_MSG_ID.
				    			mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
				    			mProgMsg = "Zipping Directory "+mSelectedFileString;
				    			mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
				    			if (mZipUtility .zipDir(mSelectedFileString, zos) ) {
			    			
				    				// The zip is finished and closed here, inside the try, so the
				    				// archive is complete on disk before it is read for
				    				// encryption.
				    				zos.finish() ;
				    				zos.close() ;
				    				DesEncrypter encrypter = new DesEncrypter(Pattern);
			    					
				    				mProgMsg = "Encrypting Zipped File "+mSelectedFileString+".zip" ;
				    				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
			    		
				    				// The output name only appends .enc, so /sdcard/photos becomes
				    				// /sdcard/photos.zip.enc.
				    				if(encrypter.encrypt(mSelectedFileString+".zip",mSelectedFileString+".zip" +".enc")) {
				    			
				    					mConvertedFileName = mSelectedFileString+".zip"+".enc" ; 
				    					// The plain zip is deleted only after the .enc copy has
				    					// been written; if encryption fails it stays in place.
				    					DeleteFile ( mSelectedFileString+".zip" );
				    					// 				Delete File if Checked
				    					if(mCheckBox.isChecked())
				    					{
				    						mProgMsg = "Deleting Directory "+mSelectedFileString;
				    						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
				    						DeleteDirectory ( mSelectedFileString );
				    					}
				    					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_SUCCESS_ID);    				
				    				}//end of encry
				    				else
				    					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_FAIL_ID);
			    						    		
				    			} // end of zip if 
				    			else
				    			{
				    				// This branch sends no result code; only the spinner is
				    				// dismissed below.
				    				zos.finish() ;
				    				zos.close() ;
				    			}
			    			}
			    			mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);	    			
			    		} // end of encry if
				
        			} catch (Exception e) {
        				// Any exception thrown while zipping or encrypting reports failure and
        				// hides the spinner.
        				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_FAIL_ID);
        				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);
        			}
				
        		}	    	    		
        	});
        	mZipandEncryptThread.start();
        }
        
        // On one new thread, decrypts every selectable .enc entry of the current file list and
        // sends a single code when the loop ends. The code is success unless an entry failed, in
        // which case it is the DIALOG_FILE_EXISTS_ID or DIALOG_DECRYPT_FAIL_ID set by the last
        // failing entry.
        public void DecryptMultipleFiles ( String sPattern)
        {
        	final String Pattern = sPattern ;
        	Thread lthread = new Thread (new Runnable() {
        		public void run() {
        			mProgMsg = "Decrypting selected files & directories";
        			// Any entry that fails makes the whole a failure
        			int result = DIALOG_DECRYPT_SUCCESS_ID;
		        	mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
		        	// Entries come from the list adapter that NorveVex_2 exposes, and the
		        	// directory comes from its current dir.
		        	Iterator<IconifiedText> itr = NorveVex_2.getListAdaptor().getListItems().iterator() ;
		        	String currDir = NorveVex_2.getCurrentDir().getAbsolutePath();
		        	while( itr.hasNext())
		        	{
		        		IconifiedText entry = itr.next() ;
		        		Log.d("Android File Browser", "EncryptMultipleFiles : entry text is "+entry.getText()+entry.isSelectable());
		        		// Only the .enc files of the selection are decrypted; the select-all row is none of them
		        		if ( entry.isSelectable()&& entry.getText().endsWith(".enc"))
		        		{
		        			try {
		        			        				        				
		        				DesEncrypter encrypter = new DesEncrypter(Pattern);
			        			// The current directory and the entry text are joined by plain
			        			// concatenation; no separator is inserted.
			        			mSelectedFileString = currDir+entry.getText() ;
	    					
	    					
		        				// Drops the last four characters, the .enc checked above:
		        				// /sdcard/a.txt.enc becomes /sdcard/a.txt.
		        				String sDecFileName = mSelectedFileString.substring(0, mSelectedFileString.length()-4);
		        				mProgMsg = "Decrypting Selected file "+mSelectedFileString;
        						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
   						
        						// A decrypted file that exists is neither written over nor deleted, as in Decrypt mode
        						if ( CheckFileExists(sDecFileName) )
        							result = DIALOG_FILE_EXISTS_ID;
        						else if(encrypter.decrypt(mSelectedFileString,sDecFileName)) {
        							
        							// A name ending in .zip is what this activity's directory path
        							// produces (dir.zip.enc). It is handed to the zip utility and
        							// then deleted.
        							if(sDecFileName.endsWith(".zip"))
        							{
        								 // unzip operation goes here
        								mProgMsg = "Getting Zipped entries from "+sDecFileName;
        								mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
				        			 
        								mZipUtility.getZipFiles(sDecFileName);
        								DeleteFile(sDecFileName);	 
				    	 		} // unzip if
        							// 	Delete encry File if Checked
        							if (mCheckBox.isChecked())
        							{
        								Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Deleting Encry file"+mSelectedFileString);
        								DeleteFile ( mSelectedFileString );
        							} 
		        				} else
		        					result = DIALOG_DECRYPT_FAIL_ID;

		        			}
		        			catch (Exception e)
		        			{
		        				result = DIALOG_DECRYPT_FAIL_ID;
		        			}
	        			} // selectable if
		        	} // end of while
		        	// The multi modes have no single output, so the success dialog shows this
		        	// phrase in place of a path.
		        	mConvertedFileName = "located in same directory" ;
    				// Here the result is sent before the dismiss, the reverse of
    				// EncryptMultipleFiles; the handler processes both in the order sent.
    				mEncryptDecryptHandler.sendEmptyMessage(result);
					
    				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);
        		}
		}) ;
      	lthread.start();        	
        }
        
        // On one new thread, encrypts every selectable list entry except the select-all row. A
        // directory goes through zip, encrypt and zip removal as in ZipAndEncryptDir; a plain file
        // becomes <name>.enc. A failure sets result and the loop moves on to the next entry.
        public void EncryptMultipleFiles ( String sPattern)
        {
        	final 	String Pattern = sPattern ;
        	        	
          	Thread lthread = new Thread (new Runnable() {
        		public void run() {
        			mProgMsg = "Encrypting selected files & directories ";
        			// Any entry that fails makes the whole a failure
        			int result = DIALOG_ENCRYPT_SUCCESS_ID;
    			
        			mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);
		        	Iterator<IconifiedText> itr = NorveVex_2.getListAdaptor().getListItems().iterator() ;
		        	String currDir = NorveVex_2.getCurrentDir().getAbsolutePath();
		        	while( itr.hasNext())
		        	{
		        		IconifiedText entry = itr.next() ;
		        		Log.d("Android File Browser", "EncryptMultipleFiles : entry text is "+entry.getText()+entry.isSelectable());
		        		// The select-all row is recognised by text ending in the selectall_txt
		        		// string resource.
		        		if ( entry.isSelectable()&& !entry.getText().endsWith(getString(R.string.selectall_txt)))
		        		{
		        			try {
		        				// A new DesEncrypter for each entry rebuilds the key and ciphers
		        				// from the same pattern.
		        				DesEncrypter encrypter = new DesEncrypter(Pattern);
				        		mSelectedFileString = currDir+entry.getText() ;
						
				        			File file = new File(mSelectedFileString) ;
				        			if(file.isDirectory())
				        			{

				        				mProgMsg = "Encrypting Dir "+mSelectedFileString;
				        				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
				        				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(mSelectedFileString + ".zip"))) {
					    	
					        				mStart = new File(mSelectedFileString).getParent().length();
					        				mZipUtility.setStart(mStart) ;
				        	
					        				mProgMsg = "Zipping Directory "+mSelectedFileString;
					        				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
					        				if (mZipUtility .zipDir(mSelectedFileString, zos) ) {
					        					// the archive must be complete before it is encrypted
					        					zos.finish() ;
					        					zos.close() ;
				        	    		    			
					        					mProgMsg = "Encrypting Zipped File "+mSelectedFileString+".zip" ;
					        					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);	
					        					if(encrypter.encrypt(mSelectedFileString+".zip",mSelectedFileString+".zip" +".enc"))
					        					{
					        						DeleteFile ( mSelectedFileString+".zip" );
					        						// 				Delete File if Checked
					        						if(mCheckBox.isChecked())
					        						{
					        							mProgMsg = "Deleting Directory "+mSelectedFileString;
					        							mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
					        							DeleteDirectory ( mSelectedFileString );
					        						} // end of delete if
					        					} // end of enc if
					        					else
					        						result = DIALOG_ENCRYPT_FAIL_ID;
					        				} // end of zip if
					        				else
					        				{
					        					// A failed zip still finishes and closes the stream,
					        					// and marks the whole run as failed.
					        					zos.finish() ;
					        					zos.close() ;
					        					result = DIALOG_ENCRYPT_FAIL_ID;
					        				}
				        				}
				        			} // end of is directory if
				        			else
				        			{
				        				mProgMsg = "Encrypting file "+mSelectedFileString;
				        				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
				        				// For example /sdcard/a.txt becomes /sdcard/a.txt.enc,
				        				// beside the source.
				        				String sNewFileName = mSelectedFileString+".enc" ;
				        				// The source is deleted only once its encrypted copy is written
				        				if(encrypter.encrypt(mSelectedFileString,sNewFileName))
				        				{
					        				//	Delete File if Checked
					        				if(mCheckBox.isChecked())
					        				{
					        					DeleteFile ( mSelectedFileString );
					        				} 
				        				}
				        				else
				        					result = DIALOG_ENCRYPT_FAIL_ID;
				        			} // end of else 

		        				
		        			} // end of try 
		        			catch (Exception e)
		        			{
		        				result = DIALOG_ENCRYPT_FAIL_ID;
		        			} 
		        		} // end of selectable if                	
		        	} // end of while
		        	
		        	mProgMsg = "Finished encrypting ";
			    				
					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);
				
					mConvertedFileName = "located in same direcroty" ;
					mEncryptDecryptHandler.sendEmptyMessage(result);
        		}
        	});
        	lthread.start() ;
        }
        
        // Turns the drawn cells into a string through LockPatternUtils and uses it as the
        // passphrase, so the same pattern must be drawn to decrypt what it encrypted. Dispatches
        // on mMode: the two multi modes first, then the directory flag, then a single-file thread
        // for Encrypt or Decrypt.
        public void onPatternDetected(List<LockPatterView.Cell> pattern) {
            final String sPattern = mLockPatternUtils.patternToString(pattern) ;
            
            if(mMode.equals("Multi-Encrypt"))
            {
            	EncryptMultipleFiles (sPattern); 
            }
            else if ( mMode.equals("Multi-Decrypt") )
            {
            	DecryptMultipleFiles (sPattern ) ;
            }
            else
            {
                if( mIsDir)
                {
                	ZipAndEncryptDir (sPattern);
                }
                else
                {
                	// Single-file path: one thread handles both Encrypt and Decrypt and chooses
                	// between them by mMode.
                	Thread lThread = new Thread ( new Runnable() {
                		public void run()
                		{		
                			
                			try {
                
                				DesEncrypter encrypter = new DesEncrypter(sPattern);
                				// The spinner is requested after cipher setup and before any
                				// DIALOG_PROGRESS_MSG_ID, so mdialog is set when the handler
                				// changes its text.
                				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_ID);

                				
                				if (mMode.equals("Encrypt"))
                				{
                					// The encrypted copy sits beside the source with .enc
                					// appended; the source is deleted only after success, and only
                					// if the box is checked.
                					String sNewFileName = mSelectedFileString+".enc" ;
                					mProgMsg = "Encrypting file "+mSelectedFileString;
                					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
                					if (encrypter.encrypt(mSelectedFileString,sNewFileName)) {
                						Log.d("Encrypt-Decrypt Activity", "OnPatternDetected New File Name"+sNewFileName);
                						//	Delete File if Checked
                						if(mCheckBox.isChecked())
                						{
                							Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Deleting file"+mSelectedFileString);
                							DeleteFile ( mSelectedFileString ); 
                						}
                						mConvertedFileName = sNewFileName ;
                						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_SUCCESS_ID);
                					} // end of encry if 
                					else
                						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_FAIL_ID);
        					
                					Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Deleting Encry finish");
                				} // end of encry if
                				else if ( mMode.equals("Decrypt"))
                				{
                					// Assumes the selected name ends with the four characters
                					// .enc; the result is the name to restore.
                					String sDecFileName = mSelectedFileString.substring(0, mSelectedFileString.length()-4);
                					// An existing target is never overwritten:
                					// DIALOG_FILE_EXISTS_ID is sent and nothing is decrypted.
                					if ( !CheckFileExists(sDecFileName) )
                					{
                						mProgMsg = "Decrypting file "+mSelectedFileString;
                						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
                						if(encrypter.decrypt(mSelectedFileString,sDecFileName)) {

                							Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Decrypt File Name"+sDecFileName);
                							if(sDecFileName.endsWith(".zip"))
                							{
                								 // unzip operation goes here
                								mProgMsg = "Getting Zipped entries from "+sDecFileName;
                								mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_MSG_ID);
                								mZipUtility.getZipFiles(sDecFileName);
                								DeleteFile(sDecFileName);	 
                							} // unzip if
                							// 	Delete encry File if Checked
                							if (mCheckBox.isChecked())
                							{
                								Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Deleting Encry file"+mSelectedFileString);
                								DeleteFile ( mSelectedFileString ); 
                							} // end of delete if 
                					
                							mConvertedFileName = sDecFileName ;
                							mEncryptDecryptHandler.sendEmptyMessage(DIALOG_DECRYPT_SUCCESS_ID);
                							

                						} else {

                							mEncryptDecryptHandler.sendEmptyMessage(DIALOG_DECRYPT_FAIL_ID);
                						} // end of else of decrpy if 
                					} // end of if exists string
                					else          // decrypted file already exists
                						mEncryptDecryptHandler.sendEmptyMessage(DIALOG_FILE_EXISTS_ID);

                					Log.d("Encrypt-Decrypt Activity", "OnPatternDetected Deleting Encry finish");
                				}// end of else if for decrypt
                				// The catch below sends this code too, so the spinner is dismissed
                				// whether or not an exception occurs.
                				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);
                			} catch (Exception e) {
                				// The failure dialog follows the mode: Encrypt gets the encryption
                				// message and any other mode gets the decryption one.
                				if (mMode.equals("Encrypt"))
                				{
                					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_ENCRYPT_FAIL_ID);
                				} else
                				{
                					mEncryptDecryptHandler.sendEmptyMessage(DIALOG_DECRYPT_FAIL_ID);	
                				}
                				mEncryptDecryptHandler.sendEmptyMessage(DIALOG_PROGRESS_DISMISS_ID);
                			} // exception block
                		} // run block 
                	} );
                	lThread.start();
             }
            }
        }
        
    };

    /**
     * Password-based DES cipher pair built from the pattern string. ecipher and dcipher share the
     * key, salt and iteration count, so a file encrypted with one pattern decrypts only with the
     * same pattern. Each instance has its own buffer and ciphers, and callers create one on their
     * own worker thread.
     */
    private class DesEncrypter {
	    Cipher ecipher;

	    Cipher dcipher;

	    // Buffer used to transport the bytes from one stream to another
	    byte[] buf = new byte[1024];
	    
	    /**
	     * Salt and count are fixed constants, so the same pattern always derives the same key;
	     * decrypt relies on this to read a file written in an earlier run. Setup exceptions are
	     * caught here and are not passed to the caller.
	     */
	    DesEncrypter(String passPhrase) {
	        // 8-byte Salt
	    	byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	        // Iteration count
	        int iterationCount = 19;

	        try {
	            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt,
	                    iterationCount);
	            // PBEWithMD5AndDES derives the DES key from the pattern characters by MD5 hashing
	            // repeated over the iteration count.
	            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
	                    .generateSecret(keySpec);

	            // key.getAlgorithm() names the same PBE algorithm, so both ciphers use the
	            // matching transformation and padding.
	            ecipher = Cipher.getInstance(key.getAlgorithm());
	            dcipher = Cipher.getInstance(key.getAlgorithm());

	            // Prepare the parameter to the ciphers
	            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt,
	                    iterationCount);

	            // Create the ciphers
	            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
	            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

	        } catch (NoSuchPaddingException e) {
	        } catch (NoSuchAlgorithmException e) {

	        } catch (InvalidKeyException e) {

	        } catch (InvalidAlgorithmParameterException e)
	        {}
	        catch (InvalidKeySpecException e) {
				e.printStackTrace();
			}
	    }

	    /**
	     * Streams Sin through ecipher into Sout 1024 bytes at a time. Returns true once the cipher
	     * stream is closed, or deletes Sout and returns false on any IOException.
	     */
	    private boolean encrypt( String  Sin, String Sout) {
	    	// Both files are closed on every path, an error's too
	    	try (InputStream in = new FileInputStream(Sin);
	    			OutputStream fileOut = new FileOutputStream(Sout)) {
		        // The cipher stream wraps fileOut but is not a resource of the try, so it is
		        // closed by hand below.
		        OutputStream out = new CipherOutputStream(fileOut, ecipher);
		        // Bytes written to out will be encrypted
		        // Read in the cleartext bytes and write to out to encrypt
		        int numRead = 0;
		        while ((numRead = in.read(buf)) >= 0) {
		            out.write(buf, 0, numRead);
		        }
		        // Closing the cipher stream writes the final padded block; without this Sout would
		        // lack its last bytes and could not be decrypted.
		        out.close();
		        return true ;
	    	}
	    	catch ( IOException e )
	    	{
	    		DeleteFile ( Sout ) ;
	    		return false ;
	    	}
	    	
	    }

	    private void DeleteFile ( String FileName)
	    {
			File f = new File(FileName) ;
			f.delete();     
	    }
	    
	    /**
	     * Reads Sin through dcipher and writes the plain bytes to Sout. An IOException while
	     * reading or writing deletes the partial Sout and returns false, which callers report as a
	     * decryption failure.
	     */
	    private boolean decrypt(String Sin,  String Sout) {
	    	// Both files are closed on every path, an error's too
	    	try (InputStream fileIn = new FileInputStream(Sin);
	    			OutputStream out = new FileOutputStream(Sout)) {
		           // Bytes read from in will be decrypted
		        InputStream in = new CipherInputStream(fileIn, dcipher);
		
		        // Read in the decrypted bytes and write the cleartext to out
		        
		        int numRead;
				// read returns -1 only at the end of the encrypted input, after the last block has
				// been unpadded.
				while ((numRead = in.read(buf)) >= 0) {
				    out.write(buf, 0, numRead);
				}
		        return true ;
	    	}
	    	catch (IOException e )
	    	{
	    		Log.d("Encrypt-Decrypt Activity", "decrypt IO Exception");
	    		DeleteFile (Sout) ;
	    		return false ;
	    	}
	        
	    }
	}

    /**
     * The activity calls this the first time each id is shown, then keeps the dialog and reuses it
     * for later showDialog calls with the same id. Messages built from mConvertedFileName are
     * therefore fixed when the dialog is first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Log.d("Encrypt-Decrypt Pattern", "OnCreateDial" );
    	Dialog resultDialog ;
    	
    	if (id  == DIALOG_PROGRESS_ID)
    	{
    		
    		mdialog = new ProgressDialog (this) ;
    		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
    		mdialog.setMessage("Just Doing it....") ;
    		// Not cancelable, so Back cannot hide the spinner while a worker runs; only
    		// DIALOG_PROGRESS_DISMISS_ID removes it.
    		mdialog.setCancelable(false) ;
    		resultDialog = mdialog ;	
    	}
    	else
    	{
    		// Every other id, including an unmatched one through the default case, gets an alert
    		// with the Ok button below.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		switch (id)
    		{
    		case DIALOG_ENCRYPT_SUCCESS_ID:
    	        builder.setMessage("Successfully encrypted file. Newly generated file is "+ mConvertedFileName);
    	        break ;
    	        
    		case DIALOG_ENCRYPT_FAIL_ID:
    			builder.setMessage("Encryption failed");
    			break ;
    			  	
    		case DIALOG_DECRYPT_SUCCESS_ID:
    			builder.setMessage("Successfully decrypted file. Decrypted File is "+mConvertedFileName);
    			break;
    			
    		case DIALOG_DECRYPT_FAIL_ID:
    			builder.setMessage("Decryption failed, wrong pattern !!! ");
    			break;	
    			
    		case DIALOG_FILE_EXISTS_ID:
    			builder.setMessage("Decrypted File Already exists !!! ");
    			break;
    			
			default :	
				break;
    		}
    		        
            builder.setCancelable(false);
            		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			
    			// Ok ends the activity with RESULT_OK whatever the outcome was.
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				setResult(RESULT_OK);
                    finish();
    			}
            });

            resultDialog = builder.create();
            resultDialog.show() ;
    	}
        

        return resultDialog ;
    }
    
    /**
     * Empty, to satisfy the DialogInterface that the class declares.
     */
    public void cancel() {
    	}

	@Override
	public void dismiss() {
	}
}
