/*
 * Holds one schedule recipient as a plain bean: an id, a type code telling how the number was
 * chosen, and the phone number, name, group name and creation time. It has no logic or validation,
 * so callers own the meaning of every value. Being Serializable, it can be written whole into a
 * Bundle, an Intent or an object stream.
 */
package org.ixbevia.phoneUtility.sms.schedule.database.dataModel;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of SMS_Schedule_Recipients. There is no equals/hashCode, so lists remove a recipient
 * only by identity.
 */
public class SmsScheduleRecipient implements Serializable {
	/**
	 * Keep this value fixed: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7340165512866019384L;

	/**
	 * Null until the recipient has been saved.
	 */
	private Long id;
	/**
	 * 1025 typed number, 1026 from a contact group, 1027 from a contact.
	 */
	private int type;
	private String phoneNumber;
	private String name;
	private String groupName;
	private Date creationDateTime;

	public Long getId() {
		return this.id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getType() {
		return this.type;
	}
	/**
	 * Any int is accepted; nothing here checks it against the three codes listed on the field.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getPhoneNumber() {
		return this.phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroupName() {
		return this.groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setCreationDateTime(Date creationDateTime) {
		this.creationDateTime = creationDateTime;
	}
}
