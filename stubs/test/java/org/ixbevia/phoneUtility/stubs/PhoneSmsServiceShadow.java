// Stands in for the phone's SMS service (the ISms system service behind android.telephony.SmsManager),
// which the Robolectric host lacks: without it SmsManager.getDefault().divideMessage(...) throws
// UnsupportedOperationException("Sms is not supported"). With this shadow the subscription is 1, as on
// a phone with one SIM, so divideMessage splits text as a phone does, and sendMultipartTextMessage is
// recorded by ShadowSmsManager (read back with getLastSentMultipartTextMessageParams()).
// Listed in src/test/resources/robolectric.properties as shadows=org.ixbevia.phoneUtility.stubs.PhoneSmsServiceShadow
package org.ixbevia.phoneUtility.stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class PhoneSmsServiceShadow extends ShadowSmsManager
{
	@Implementation
	protected int getSubscriptionId()
	{
		// A fixed 1 here, whereas a phone answers with its SIM's subscription.
		return 1;
	}
}
