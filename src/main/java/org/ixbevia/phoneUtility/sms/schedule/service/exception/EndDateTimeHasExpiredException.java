/*
 * A checked subclass of AbstractSmsScheduleException that adds no fields. Its four constructors
 * only forward the message and cause, so callers tell it apart purely by its type.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class EndDateTimeHasExpiredException extends AbstractSmsScheduleException {

    private static final long serialVersionUID = 6780252762431663186L;

    public EndDateTimeHasExpiredException() {
        super();
    }

    public EndDateTimeHasExpiredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EndDateTimeHasExpiredException(String detailMessage) {
        super(detailMessage);
    }

    public EndDateTimeHasExpiredException(Throwable throwable) {
        super(throwable);
    }

}
