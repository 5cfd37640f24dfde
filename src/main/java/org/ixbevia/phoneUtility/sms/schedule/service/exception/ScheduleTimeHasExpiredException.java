/*
 * A checked exception that carries only a message and cause through AbstractSmsScheduleException.
 * Because it declares no fields, a handler learns which failure occurred solely from this class
 * type.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class ScheduleTimeHasExpiredException extends AbstractSmsScheduleException {

    private static final long serialVersionUID = 4267987891949819332L;

    public ScheduleTimeHasExpiredException() {
        super();
    }

    public ScheduleTimeHasExpiredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ScheduleTimeHasExpiredException(String detailMessage) {
        super(detailMessage);
    }

    public ScheduleTimeHasExpiredException(Throwable throwable) {
        super(throwable);
    }

}
