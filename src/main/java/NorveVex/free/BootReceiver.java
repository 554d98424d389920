/*
 * On every broadcast it receives, it builds an Airpush object from the receiving context, with a
 * fixed id string and fixed flag values.
 */
package NorveVex.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.airpush.android.Airpush;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new Airpush(context, "YOUR_AIRPUSH_APP_ID", "airpush", false, true, true);

	}

}
