/*
 * Holds one recipient entry of a schedule sending record as a plain serializable bean: an id, a
 * phone number and name, a creation Date, an integer sending status and the id of the sending
 * record it refers to. The setters store values as given with no checks, and toString joins every
 * field into one line, printing null for any object field that was never set.
 */
package org.ixbevia.phoneUtility.sms.schedule.database.dataModel;

import java.io.Serializable;
import java.util.Date;

/**
 * These classes represent the data that will be stored to the data store
 * 
 */
public class SmsScheduleSendingRecordRecipient implements Serializable {
    private static final long serialVersionUID = 5526467541756633823L;

    private long id;

    private String phoneNumber;
    private String name;
    /**
     * The Date is stored and returned by reference, so changing the object a caller passed in or
     * got back also changes this bean's value.
     */
    private Date creatioinDateTime;

    /**
     * No range is enforced, and an unset status reads as 0.
     */
    private int sendingStatus;

    private long referenceScheduleSendingRecordId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatioinDateTime() {
        return creatioinDateTime;
    }

    public void setCreatioinDateTime(Date creatioinDateTime) {
        this.creatioinDateTime = creatioinDateTime;
    }

    public int getSendingStatus() {
        return sendingStatus;
    }

    /**
     * Sending Status.
     * 
     * @param sendingStatus
     */
    public void setSendingStatus(int sendingStatus) {
        this.sendingStatus = sendingStatus;
    }

    public long getReferenceScheduleSendingRecordId() {
        return referenceScheduleSendingRecordId;
    }

    public void setReferenceScheduleSendingRecordId(long referenceScheduleSendingRecordId) {
        this.referenceScheduleSendingRecordId = referenceScheduleSendingRecordId;
    }

    @Override
    public String toString() {
        return "SmsScheduleSendingRecordRecipient [" + "id=" + id + ", phoneNumber=" + phoneNumber + ", name=" + name
                + ", creatioinDateTime=" + creatioinDateTime + ", sendingStatus=" + sendingStatus
                + ", referenceScheduleSendingRecordId=" + referenceScheduleSendingRecordId + "]";
    }
}
