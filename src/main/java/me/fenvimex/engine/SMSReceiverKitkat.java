/*
 * Reads incoming SMS and compares the first run of digits in the body with the stored verification
 * code. On a match it marks the number verified, clears the manual-verification flag and sends a
 * local registration-data broadcast.
 */
package me.fenvimex.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.fenvimex.prefs.AppPreferences;

public class SMSReceiverKitkat extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
			// Only the first PDU is decoded, so for a multipart message only its first part is
			// checked.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getExtras().get("pdus"))[0]);
			
			if (sms.getOriginatingAddress()!=null) {
				
				String myNumber = AppPreferences.getOrCreate(context).getNumber();;
				String verificationCode = AppPreferences.getOrCreate(context).getMvc();
				String message = sms.getDisplayMessageBody();
					if (message!=null){
						// Captures the first run of digits, so "Code 4821 for login" gives 4821,
						// and a body with no digits does not match. The dot does not match line
						// breaks, so a body with a line break after the digits fails to match.
						Pattern pattern = Pattern.compile("[^0-9]*([0-9]+).*");
						Matcher matcher = pattern.matcher(message);
						if(matcher.matches() && matcher.groupCount()>0){
							String code = matcher.group(1);
							
							if(code.equalsIgnoreCase(verificationCode)){
								AppPreferences.getInstance().setNumberVerified();
								AppPreferences.getInstance().setSmsVerificationManual(false);
								Intent notifyIntent = new Intent("registration-data");
								LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
							}
						}
					}
			}
		}
	}


}
