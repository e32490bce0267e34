/*
 * Receiver with no behavior: any broadcast delivered to it is accepted and nothing happens.
 */
package me.fenvimex.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyBroadcastReceiver extends BroadcastReceiver{

	/**
	 * Empty Broadcast receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}
