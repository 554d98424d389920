/*
 * Builds and unpacks zip archives with files on local storage. zipFile adds one file under its
 * bare file name, while zipDir walks a folder tree and writes every file into a ZipOutputStream
 * the caller opens, finishes and closes, naming each entry by dropping the first mStart characters
 * of its path. So setStart should be called before zipDir. getZipFiles extracts an archive into
 * the folder that holds it, refusing any entry whose resolved path leaves that folder, and uses
 * makeDirectory to build missing parent folders.
 */
package NorveVex.free;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
	/**
	 * Count of leading path characters cut from entry names in zipDir; at zero the full path is
	 * kept. For example, with mStart 13 the path /sdcard/docs/a/b.txt becomes the entry a/b.txt.
	 */
	private int mStart=0;
	
	public void setStart(int startCharAt)
	{
		mStart=startCharAt;
	}
	 /**
	  * Returns false on any failure, including a missing file or a path with no parent folder,
	  * since the exception is caught and dropped.
	  */
	 public boolean zipFile(String file2zip, ZipOutputStream zos)
	 {
		    boolean bRet=false;
	        
		try(FileInputStream fis=new FileInputStream(file2zip)){
		    byte[] readBuffer = new byte[2156];
	        int bytesIn = 0;
	        // The parent length plus one also skips the separator: for /sdcard/a.txt the parent
	        // /sdcard has 7 characters, so the name starts at 8 and is a.txt.
	        int lengthDir=new File(file2zip).getParent().length()+1;
	        int length=file2zip.length();
	    	ZipEntry anEntry = new ZipEntry(file2zip.substring(lengthDir,length));
	    	Log.d("Android File Browser", "Zipping File name "+file2zip.substring(lengthDir,length));
	    	zos.putNextEntry(anEntry);
	        while ((bytesIn = fis.read(readBuffer)) != -1) {
	        	zos.write(readBuffer, 0, bytesIn);
	        }
	        zos.closeEntry();
	        bRet=true;
		}
		catch(Exception e)
		{
			
		}
		return bRet;
	 }
	/** Zips every file below the given folder, recursing into its sub folders; entry names start at mStart of the path. */
	public boolean zipDir(String dir2zip, ZipOutputStream zos) {
		try {
	        File zipDir = new File(dir2zip);

	        // File.list returns null when the path is not a readable folder; the loop then throws,
	        // and the catch below turns that into false.
	        String[] dirList = zipDir.list();
	        byte[] readBuffer = new byte[2156];
	        for (int i=0; i<dirList.length; i++) {
	            File f = new File(zipDir, dirList[i]);
	            if(!f.isDirectory())
	            {
	            	int bytesIn = 0;
	            	// Each file is opened and closed per entry while the one buffer is reused
	            	// across all of them.
	            	try (FileInputStream fis=new FileInputStream(f)) {
	            		int length=f.getPath().length();
	            		Log.d("Android File Browser", "Zipping entry name "+f.getPath().substring(mStart+1, length));
	            		// Every entry name is cut at the same mStart, so the paths must share the
	            		// base that setStart measured.
	            		ZipEntry anEntry = new ZipEntry(f.getPath().substring(mStart,length));
	            		zos.putNextEntry(anEntry);
	            		while ((bytesIn = fis.read(readBuffer)) != -1) {
	            			zos.write(readBuffer, 0, bytesIn);
	            		}
	            		zos.closeEntry();
	            	}
	            }
	            else
	            {
	            	String filePath=f.getPath();	            	
	            	// Sub folders write into the same stream with the same mStart, so their
	            	// entries stay relative to one base; a sub folder that fails fails this one.
	            	if(!this.zipDir(filePath, zos))
	            	{
	            		return false;
	            	}
	            	Log.d("Android File Browser", "Zipping dir "+filePath);
	            }
	        }
	        Log.d("Android File Browser", "Finished Zipping");
			return true;
		} catch(Exception e) {
			Log.d("Android File Browser", "Exception while Zipping");
			return false;
		}
	}
	private boolean isInsideDir(String baseDir, String path) throws IOException
	{
		// Canonical paths resolve dot-dot parts and symbolic links before comparing.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /sdcard/dl2 from matching a base of
		// /sdcard/dl.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	/**
	 * Recurses up to the first existing ancestor, then creates each missing level on the way back
	 * down.
	 */
	private void makeDirectory(String DirName)
	{
		File ParentDir;
		//Check whether the parent Directory exists 
		ParentDir=new File(DirName).getParentFile();
		if(!ParentDir.exists())
		{
				//create one if it does not exist
				makeDirectory(new File(DirName).getParent());				
		}
		if(!new File(DirName).exists())
		{
			//make it
			Log.d("Encrypt Decrypt Pattern", "Making Directory "+DirName);
			new File(DirName).mkdir();
		}
	}
	public void getZipFiles(String filename){
		Log.d("Android File Browser", "unzipDir Enter "+filename);
		// The archive is closed on every path, an error's too.
		try (ZipInputStream zipinputstream = new ZipInputStream(
				new FileInputStream(filename))) {
			//We will extract it in the folder containing the zip file
			String destinationname = new File(filename).getParent();
			Log.d("Android File Browser", "unzipDir destination name "+destinationname);
			if(destinationname==null)
			{
				// getParent gives null when the archive name has no folder part.
				destinationname="/sdcard";
			}
			if (new File(destinationname).exists() == false) {
				//create the destination folder if it is missing
				(new File(destinationname)).mkdir();
			}
			byte[] buf = new byte[1024];

			ZipEntry zipentry;
			zipentry = zipinputstream.getNextEntry();
			
			while (zipentry != null) 
			{
				// for each entry to be extracted
				Log.d("Android File Browser", "unzipDir Entry name "+zipentry.getName());
				String entryName = zipentry.getName();				
				// Joins with a slash unless the entry name already starts with one, so no double
				// slash appears.
				String targetName = (entryName.length() > 0 && entryName.charAt(0)=='/')
						? destinationname+entryName
						: destinationname+"/"+entryName;
				// Checked before anything is written for this entry; the throw ends the whole
				// extraction, leaving entries already written on disk.
				if(!isInsideDir(destinationname, targetName))
				{
					throw new IOException("Entry is outside the destination folder: "+entryName);
				}
				// A folder entry is only made; the entries after it are still extracted.
				if(zipentry.isDirectory()){
					Log.d("Android File Browser", "unzipDir is Direc true ");
					makeDirectory(targetName);
					zipentry = zipinputstream.getNextEntry();
					continue;
				}
				// Archives need not list folder entries, so the parent chain is built from the
				// file's own name before it is opened.
				File newFile = new File(entryName);
				String directory=newFile.getParent();
				if(directory==null)
				{
					Log.d("Android File Browser", "unzipDir Directory "+directory);
				}
				else
				{
					Log.d("Android File Browser", "unzipDir Parent is not null "+directory);
					if(directory.charAt(0)=='/')
					{
						makeDirectory(destinationname+directory);
					}
					else
					{
						makeDirectory(destinationname+"/"+directory);
					}
				}
				FileOutputStream fileoutputstream;
				if(entryName.charAt(0)=='/')
				{
					fileoutputstream = new FileOutputStream(
						destinationname+entryName);
				}
				else
				{
					fileoutputstream = new FileOutputStream(
							destinationname+"/"+entryName);					
				}
				int n;			
				try {
					// read returns -1 at the end of the current entry, which stops this loop per
					// entry.
					while ((n = zipinputstream.read(buf, 0, 1024)) > 0)
					{
						fileoutputstream.write(buf, 0, n);	
					}
					
					Log.d("Android File Browser", "unzipDir outside while of file write");
				} finally {
					// Closing in finally releases the output file even when reading the entry
					// fails.
					fileoutputstream.close();
				}
				Log.d("Android File Browser", "unzipDir Closed op stream");
				zipinputstream.closeEntry();
				Log.d("Android File Browser", "unzipDir Closed entry");
				Log.d("Android File Browser", "unzipDir getting next entry");
				// getNextEntry returns null after the last entry, ending the outer loop.
				zipentry = zipinputstream.getNextEntry();	 
				Log.d("Android File Browser", "unzipDir found entry");
			}
			
			Log.d("Android File Browser", "unzipDir outside while of zip loop");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		Log.d("Android File Browser", "unzipDir Exit");
	}
}
