/*
 * Checks that the manifest routes the boot-completed broadcast to a single BootReceiver, and that
 * handling it writes the log line ending in the app id string the test names.
 */
package NorveVex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootCompletedReachesTheReceiverWhichStartsTheAdClient() {
		Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(1, shadowOf(app).getReceiversForIntent(boot).size());
		assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof BootReceiver);

		app.sendBroadcast(boot);
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("Airpush").get(0).msg.endsWith("YOUR_AIRPUSH_APP_ID"));
	}
}
