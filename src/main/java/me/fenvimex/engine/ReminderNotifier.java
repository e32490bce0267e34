/*
 * Contact lookup and invite-notification helpers, grouped in a broadcast receiver whose onReceive
 * does nothing. findContactLookupUri and resolveContactName query the contacts provider by phone
 * number. showInviteNotification posts a tappable notification that opens Splash with a JSON
 * payload. An inner phone-state listener tracks ringing through the shared callActive flag.
 */
package me.fenvimex.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.fenvimex.ui.activity.Splash;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

public class ReminderNotifier extends BroadcastReceiver {

	Context context;


	Intent innerIntent;

	/**
	 * Set on ringing and cleared on idle or off-hook, so it is true only between a ring and the
	 * next state change.
	 */
	Boolean callActive = false;
	String lastNumber = null;
	
	/**
	 * Only a ring followed directly by idle, a call that was never answered, reaches the extras
	 * logging and its toast. Answering goes through off-hook, which clears the flag first, so the
	 * later idle adds nothing.
	 */
	class CallStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
			case TelephonyManager.CALL_STATE_RINGING:
				callActive = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if(callActive){
				    Bundle data = innerIntent.getExtras();
					if(data != null){
	                    List keys = new ArrayList<Object>(data.keySet());
	                    for (Object keyObj : keys) {
	                        String key = (String) keyObj;
	                        Log.e("",key+"="+data.getString(key));
	                    }
						Log.e("","");
					}
					Toast.makeText(context, "Number is "+ incomingNumber, Toast.LENGTH_LONG).show();
				}
				callActive = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Toast.makeText(context, "Number is "+ incomingNumber, Toast.LENGTH_LONG).show();
				if(callActive){
					
				}
				callActive = false;
				break;
			}
		}
		
	}
	
	public static Uri findContactLookupUri(Context context, String phoneNumber) {
	    Uri contactUri = null;
	    // The number is URI-encoded so characters such as + or spaces survive as one path segment.
	    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	    // Column order matters: _ID is read at index 0 and LOOKUP_KEY at index 1. Newer SDKs get
	    // the primary display name column.
	    String[] projection = {
	            Contacts._ID,
	            Contacts.LOOKUP_KEY,
	            Build.VERSION.SDK_INT
	                    >= Build.VERSION_CODES.HONEYCOMB ?
	                    Contacts.DISPLAY_NAME_PRIMARY :
	                    Contacts.DISPLAY_NAME,
	            Contacts._ID
	    };
	    Cursor cursor = 
	            context.getContentResolver().query(uri, projection, null, null, null);
	    try {
	        // With no matching contact the cursor is empty and null is returned.
	        if (cursor.moveToFirst()) {
	            contactUri = Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return contactUri;
	}
	
	public static String resolveContactName(Context context, String numberToResolve){
	    // Starts as the input number, so that number comes back unchanged when no contact matches,
	    // the cursor is null or the query throws; an unknown number is returned as itself.
	    String contactName = numberToResolve;
	    String[] projection = new String[] {
                android.provider.ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.Contacts.PHOTO_URI};
	    try {
	    Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(numberToResolve));
	        Cursor cursor = 
	                context.getContentResolver().query(uri, projection, null, null, null);

	        if (cursor != null) {
	            if (cursor.moveToFirst()) {
	                contactName = 
	                        cursor.getString(
	                                cursor.getColumnIndex(
	                                        android.provider.ContactsContract.Contacts.DISPLAY_NAME
	                                )
	                        )
	                ;
	            }

	            cursor.close();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
	    return contactName;
	}

	public static void showInviteNotification(Context context, String number,
			String name, Bitmap photo, String jsonData) {
		Intent resultIntent = new Intent(context, Splash.class);
		resultIntent.putExtra("data", jsonData);
		// Keeps the low 28 bits of the clock so the id is a non-negative int. The same value is
		// the PendingIntent request code, so notifications posted at different times keep separate
		// intents, each with its own data extra.
		int _mNotificationId = (int) (System.currentTimeMillis()&0xfffffff);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				_mNotificationId, resultIntent, 0);
		String text = "Invite "+name+" to FenviMex";
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setContentTitle(text)
				.setContentText("Find new Apps")
				.setSmallIcon(R.mipmap.ic_launcher_48)
				.setLargeIcon(photo)
				.setContentIntent(resultPendingIntent);

		
		Notification notif = mBuilder.getNotification();
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification when it is tapped; lights are requested as well.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Issues the notification.
		mNotifyMgr.notify(_mNotificationId, notif);
		FenviMexUtils.playNotificationFeedback(context);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {}
	
	
}
