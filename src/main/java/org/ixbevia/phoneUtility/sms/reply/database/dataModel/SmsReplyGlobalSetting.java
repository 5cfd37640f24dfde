/*
 * Holds the two app-wide auto-reply switches as a serializable bean. Both start false and are read
 * and written only through plain getters and setters, and toString prints both.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class SmsReplyGlobalSetting implements Serializable {
	/**
	 * Fixed so that deserialization checks this number instead of a hash computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 8661214064368094426L;
	
	private boolean enableAvoidExcessiveReply;
	private boolean shouldNotificationDisplayOnStatusBar;
	
	
	public boolean isEnableAvoidExcessiveReply() {
		return this.enableAvoidExcessiveReply;
	}
	public void setEnableAvoidExcessiveReply(boolean enableAvoidExcessiveReply) {
		this.enableAvoidExcessiveReply = enableAvoidExcessiveReply;
	}
	public boolean isShouldNotificationDisplayOnStatusBar() {
		return this.shouldNotificationDisplayOnStatusBar;
	}
	public void setShouldNotificationDisplayOnStatusBar(boolean shouldNotificationDisplayOnStatusBar) {
		this.shouldNotificationDisplayOnStatusBar = shouldNotificationDisplayOnStatusBar;
	}


	/**
	 * Prints both flags in declaration order, each as true or false.
	 */
	@Override
	public String toString() {
		return "SmsReplyGlobalSetting [enableAvoidExcessiveReply=" + enableAvoidExcessiveReply
				+ ", shouldNotificationDisplayOnStatusBar=" + shouldNotificationDisplayOnStatusBar + "]";
	}
}
