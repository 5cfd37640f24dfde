/*
 * A checked exception holding nothing beyond what Exception keeps; the four constructors cover
 * every mix of detail message and cause and pass each to super.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class ReplyDateTimeExpiredException extends Exception {

	private static final long serialVersionUID = 5438274761481668180L;

	public ReplyDateTimeExpiredException() {
		super();
	}

	public ReplyDateTimeExpiredException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ReplyDateTimeExpiredException(String detailMessage) {
		super(detailMessage);
	}

	public ReplyDateTimeExpiredException(Throwable throwable) {
		super(throwable);
	}

}
