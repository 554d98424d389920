package NorveVex.free;

import android.content.ContentResolver;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* Utilities for the lock patten and its settings.
*/
public class LockPatternUtils {

   private static final String TAG = "LockPatternUtils";

   private final ContentResolver mContentResolver;

   private static String sLockPatternFilename;
   private static final String LOCK_PATTERN_FILE = "/system/gesture.key";

   private static final String LOCKOUT_PERMANENT_KEY = "lockscreen.lockedoutpermanently";
   private static final String LOCKOUT_ATTEMPT_DEADLINE = "lockscreen.lockoutattemptdeadline";
   private static final String PATTERN_EVER_CHOSEN = "lockscreen.patterneverchosen";

   /**
    * The interval of the countdown for showing progress of the lockout.
    */
   public static final long FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS = 1000L;

   /**
    * The number of failed attempts before giving the use long delays (30 sec) between attempts.
    */
   public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
   
   /**
    * The minimum number of dots the user must include in a wrong pattern attempt for it to be
    * counted as a failed attempt.
    */
   public static final int MIN_PATTERN_REGISTER_FAIL = 3;

   public static final int FAILED_ATTEMPTS_BEFORE_RESET = 20;
   public static final long FAILED_ATTEMPT_TIMEOUT_MS = 1000L * 30L;

   /**
    * The minimum number of dots in a valid pattern.
    */
   public static final int MIN_LOCK_PATTERN_SIZE = 4;


   public LockPatternUtils(ContentResolver contentResolver) {
       mContentResolver = contentResolver;

       if (sLockPatternFilename == null) {
           sLockPatternFilename = Environment.getDataDirectory().getAbsolutePath() + LOCK_PATTERN_FILE;
       }
   }

   /**
    * Check to see if a pattern matches the saved pattern.  If no pattern exists, always returns true.
    * @param pattern The pattern to check.
    * @return Whether the pattern matchees the stored one.
    */
   public boolean checkPattern(List<LockPatterView.Cell> pattern) {
       try {
           // Read all the bytes from the file
           RandomAccessFile raf = new RandomAccessFile(sLockPatternFilename, "r");
           byte[] stored = new byte[(int) raf.length()];
           int got = raf.read(stored, 0, stored.length);
           raf.close();
           if (got <= 0) {
               return true;
           }
           // Compare the hash from the file with the entered pattern's hash
           return Arrays.equals(stored, LockPatternUtils.patternToHash(pattern));
       } catch (FileNotFoundException fnfe) {
           return true;
       } catch (IOException ioe) {
           return true;
       }
   }

   /**
    * Check to see if the user has stored a lock pattern.
    * @return Whether a saved pattern exists.
    */
   public boolean savedPatternExists() {
       // Closed also when the file is empty and readByte throws
       try (RandomAccessFile raf = new RandomAccessFile(sLockPatternFilename, "r")) {
           raf.readByte();
           return true;
       } catch (FileNotFoundException fnfe) {
           return false;
       } catch (IOException ioe) {
           return false;
       }
   }

   /**
    * Return true if the user has ever chosen a pattern.  This is true even if the pattern is
    * currently cleared.
    *
    * @return True if the user has ever chosen a pattern.
    */
   public boolean isPatternEverChosen() {
       return getBoolean(PATTERN_EVER_CHOSEN);
   }

   /**
    * Save a lock pattern.
    * @param pattern The new pattern to save.
    */
   public void saveLockPattern(List<LockPatterView.Cell> pattern) {
       byte[] hash = LockPatternUtils.patternToHash(pattern);
       try {
           // Write the hash to file
           RandomAccessFile raf = new RandomAccessFile(sLockPatternFilename, "rw");
           // Truncate the file if pattern is null, to clear the lock
           if (pattern == null) {
               raf.setLength(0);
           } else {
               raf.write(hash, 0, hash.length);
           }
           raf.close();

           // Record the fact that at some point in the recent past the
           // user has chosen a pattern.  (It doesn't matter whether or not
           // the new pattern is null (cleared).)
           setBoolean(PATTERN_EVER_CHOSEN, true);
       } catch (FileNotFoundException fnfe) {
           Log.e(TAG, "Unable to save lock pattern to " + sLockPatternFilename);
       } catch (IOException ioe) {
           Log.e(TAG, "Unable to save lock pattern to " + sLockPatternFilename);
       }
   }

   /**
    * Generate an SHA-1 hash for the pattern. Falls back to the raw pattern
    * bytes if SHA-1 is not available.
    * @param pattern the pattern
    * @return the hash of the pattern in a byte array, or null if pattern is null.
    */
   static byte[] patternToHash(List<LockPatterView.Cell> pattern) {
       if (pattern == null) {
           return null;
       }

       final int patternSize = pattern.size();
       byte[] res = new byte[patternSize];
       for (int i = 0; i < patternSize; i++) {
           LockPatterView.Cell cell = pattern.get(i);
           res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
       }
       try {
           MessageDigest md = MessageDigest.getInstance("SHA-1");
           byte[] hash = md.digest(res);
           return hash;
       } catch (NoSuchAlgorithmException nsa) {
           return res;
       }
   }

   public static List<LockPatterView.Cell> stringToPattern(String string) {
       List<LockPatterView.Cell> result = new ArrayList<LockPatterView.Cell>();

       final byte[] bytes = string.getBytes();
       for (int i = 0; i < bytes.length; i++) {
           byte b = bytes[i];
           result.add(LockPatterView.Cell.of(b / 3, b % 3));
       }
       return result;
   }

   /*
    * Generate a string for a pattern.
    */
   public static String patternToString(List<LockPatterView.Cell> pattern) {
       if (pattern == null) {
           return "";
       }
       final int patternSize = pattern.size();

       byte[] res = new byte[patternSize];
       for (int i = 0; i < patternSize; i++) {
           LockPatterView.Cell cell = pattern.get(i);
           res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
       }
       return new String(res);
   }

   /**
    * @return Whether the lock pattern is enabled.
    */
   public boolean isLockPatternEnabled() {
       return getBoolean(Settings.System.LOCK_PATTERN_ENABLED);
   }

   /**
    * Set whether the lock pattern is enabled.
    */
   public void setLockPatternEnabled(boolean enabled) {
       setBoolean(Settings.System.LOCK_PATTERN_ENABLED, enabled);
   }

   /**
    * @return Whether the visible pattern is enabled.
    */
   public boolean isVisiblePatternEnabled() {
       return getBoolean(Settings.System.LOCK_PATTERN_VISIBLE);
   }

   /**
    * Set whether the visible pattern is enabled.
    */
   public void setVisiblePatternEnabled(boolean enabled) {
       setBoolean(Settings.System.LOCK_PATTERN_VISIBLE, enabled);
   }

   /**
    * @return Whether tactile feedback for the pattern is enabled.
    */
   public boolean isTactileFeedbackEnabled() {
       return getBoolean(Settings.System.LOCK_PATTERN_TACTILE_FEEDBACK_ENABLED);
   }

   /**
    * Set whether tactile feedback for the pattern is enabled.
    */
   public void setTactileFeedbackEnabled(boolean enabled) {
       setBoolean(Settings.System.LOCK_PATTERN_TACTILE_FEEDBACK_ENABLED, enabled);
   }

   /**
    * Set and store the lockout deadline, meaning the user can't attempt his/her unlock
    * pattern until the deadline has passed.
    * @return the chosen deadline.
    */
   public long setLockoutAttemptDeadline() {
       final long deadline = SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS;
       setLong(LOCKOUT_ATTEMPT_DEADLINE, deadline);
       return deadline;
   }

   /**
    * @return The elapsted time in millis in the future when the user is allowed to
    *   attempt to enter his/her lock pattern, or 0 if the user is welcome to
    *   enter a pattern.
    */
   public long getLockoutAttemptDeadline() {
       long deadline = getLong(LOCKOUT_ATTEMPT_DEADLINE, 0L);
       final long now = SystemClock.elapsedRealtime();
       if (deadline < now || deadline > (now + FAILED_ATTEMPT_TIMEOUT_MS)) {
           deadline = 0L;
       }
       return deadline;
   }

   /**
    * @return Whether the user is permanently locked out.
    */
   public boolean isPermanentlyLocked() {
       return getBoolean(LOCKOUT_PERMANENT_KEY);
   }

   /**
    * Set the state of whether the device is permanently locked.
    * @param locked Whether the device is permanently locked.
    */
   public void setPermanentlyLocked(boolean locked) {
       setBoolean(LOCKOUT_PERMANENT_KEY, locked);
   }

   /**
    * @return A formatted string of the next alarm or null if there is no next alarm.
    */
   public String getNextAlarm() {
       String nextAlarm = Settings.System.getString(mContentResolver,
               Settings.System.NEXT_ALARM_FORMATTED);
       if (nextAlarm == null || TextUtils.isEmpty(nextAlarm)) {
           return null;
       }
       return nextAlarm;
   }

   private boolean getBoolean(String systemSettingKey) {
       return 1 == Settings.System.getInt(mContentResolver, systemSettingKey, 0);
   }

   private void setBoolean(String systemSettingKey, boolean enabled) {
       Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
   }

   private long getLong(String systemSettingKey, long def) {
       return Settings.System.getLong(mContentResolver, systemSettingKey, def);
   }

   private void setLong(String systemSettingKey, long value) {
       Settings.System.putLong(mContentResolver, systemSettingKey, value);
   }
}
