/*
 * A subclass of AbstractSmsScheduleException that declares no fields of its own. Each constructor
 * forwards directly to the base, so a handler can catch it alone or together with the other
 * schedule exceptions through the base type.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

/**
 * 
 * Thrown when an SMS schedule that is referred to does not exist
 * 
 */
public class SmsScheduleDoesNotExistException extends AbstractSmsScheduleException {
    private static final long serialVersionUID = -1761857215286586969L;

    public SmsScheduleDoesNotExistException() {
        super();
    }

    public SmsScheduleDoesNotExistException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SmsScheduleDoesNotExistException(String detailMessage) {
        super(detailMessage);
    }

    public SmsScheduleDoesNotExistException(Throwable throwable) {
        super(throwable);
    }
}
