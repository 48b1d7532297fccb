/*
 * Reads incoming SMS messages and looks for one from the configured sender that matches the
 * configured pattern. On a match it extracts the digits and posts them on the default EventBus as
 * ACTION_SMS_RECEIVED. Each message part is decoded in turn, its text is appended to the running
 * body, and the normalized body is checked again after every part. The first match posts once and
 * ends the loop.
 */
package org.cyvoza.vidanama.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.cyvoza.vidanama.EventBusModel.ACTION_SMS_RECEIVED;

import unnamed.AppConfig;
import unnamed.AppUtils;

public class SmsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{
			Bundle extras = intent.getExtras();
			try
			{
				if (extras != null)
				{
					Object[] sms = (Object[]) extras.get("pdus");
					// The parts of one long message come in one broadcast; their texts are joined,
					// so the whole message is matched once its last part is read.
					String body = "";
					for (int i = 0; i < sms.length; i++)
					{
						String format = "";
						SmsMessage smsMessage;
						if (Build.VERSION.SDK_INT >= 19)
						{ //KITKAT
							SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
							smsMessage = msgs[i];
						}
						else
						{
							Object pdus[] = (Object[]) extras.get("pdus");
							smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
						}
						String sender = smsMessage.getDisplayOriginatingAddress();
						body += smsMessage.getDisplayMessageBody();
						String input = AppUtils.normalizeText(body);
						// Nothing is checked when no sender number is configured. The sender test
						// is a substring match on the originating address.
						if (!AppUtils.isNullOrEmpty(AppConfig.smsSenderNumber) && sender.contains(AppConfig.smsSenderNumber) && !AppUtils.isNullOrEmpty(input))
						{
							Pattern pattern = Pattern.compile(AppConfig.smsMessagePattern, Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(input);
							// matches requires the whole normalized body to fit the pattern, not
							// just part of it.
							boolean matchFound = matcher.matches();
							if (matchFound)
							{
								// Example: with the pattern Code \d+ and the body Code 4821,
								// removing the literal text Code leaves 4821. The next line then
								// strips any non-digits that remain.
								String[] removeArray = {AppConfig.smsMessagePattern.replace("\\d+", "")};
								String messageBody = input;
								for (String aRemoveArray : removeArray)
									messageBody = messageBody.replace(aRemoveArray, "");
								messageBody = messageBody.replaceAll("[^0-9]", "");
								format = String.format("%s", messageBody);
								EventBus.getDefault().post(new ACTION_SMS_RECEIVED(format));
								break;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				AppUtils.logException(e, new boolean[]{false});
			}
		}
	}
}
