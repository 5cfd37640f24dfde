/*
 * Extends AbstractSmsScheduleException with two long values, a next schedule time and an end time,
 * which callers attach through setters after construction.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class NextScheduleTimeIsEarlierThanEndDateTimeException extends AbstractSmsScheduleException {

    private static final long serialVersionUID = 4010095511059858615L;
    /**
     * No constructor sets these fields, so each stays 0 until its setter is called, and a catcher
     * reading them cannot tell an unset value from a real 0.
     */
    private long nextScheduleDateTime;
    private long endDateTime;

    public NextScheduleTimeIsEarlierThanEndDateTimeException() {
        super();
    }

    public NextScheduleTimeIsEarlierThanEndDateTimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NextScheduleTimeIsEarlierThanEndDateTimeException(String detailMessage) {
        super(detailMessage);
    }

    public NextScheduleTimeIsEarlierThanEndDateTimeException(Throwable throwable) {
        super(throwable);
    }

    public long getNextScheduleDateTime() {
        return nextScheduleDateTime;
    }

    public void setNextScheduleDateTime(long nextScheduleDateTime) {
        this.nextScheduleDateTime = nextScheduleDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

}
