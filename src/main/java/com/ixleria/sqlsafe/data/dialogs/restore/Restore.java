/*
 * Holds the settings of one restore job as a JSON-mapped bean: backup source, chosen databases,
 * target instance, retry and thread settings, TSM client settings, virtual-restore options and
 * notifications. Two pairs of fields mirror each other: the notification code list with four send
 * flags, and the email list with a comma-joined email string. Setting either side of a pair
 * rewrites the other through private helpers that assign fields directly, so the setters never
 * call back into each other. The flags and the joined string are @JsonIgnore, so only the list
 * forms reach JSON.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Properties in incoming JSON that match no field here are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Restore
{
	/**
	 * These four constants are the codes stored in notificationList; each maps to exactly one send
	 * flag in both updateNotificationProperties and updateNotificationsList, so a new code needs a
	 * case in the switch and a branch in the builder.
	 */
	public static final int RESTORE_FAIL_NOTIFICATION_INDEX = 3;

	public static final int RESTORE_CANCELED_NOTIFICATION_INDEX = 4;

	public static final int RESTORE_COMPLETE_WITH_WARNINGS_NOTIFICATION_INDEX = 6;

	public static final int RESTORE_SUCCEED_NOTIFICATION_INDEX = 2;

	@JsonProperty("BackupsSource")
	private BackupSourceInfo backupsSource;

    /**
     * Starts as an empty mutable list, so the getter returns non-null until a caller sets null;
     * the getter hands out this live list, so caller edits change this object.
     */
    @JsonProperty("ChoosedDatabases")
	private List<RestRestoreDatabase> choosedDatabases = new ArrayList<RestRestoreDatabase>();

	/**
	 * Kept in step with the four send flags. A code outside the four constants is stored here but
	 * sets no flag, and it is dropped the next time any send-flag setter rebuilds the list.
	 */
	@JsonProperty("NotificationList")
	private List<Integer> notificationList = new ArrayList<Integer>();

	/**
	 * After setEmailsInOneString this holds a fixed-size list from Arrays.asList, so add or remove
	 * on the returned list throws UnsupportedOperationException.
	 */
	@JsonProperty("Emails")
	private List<String> emails = new ArrayList<String>();

	@JsonProperty("RetryInterval")
	private long retryInterval;

	@JsonProperty("RetrySeconds")
	private long retrySeconds;

	@JsonProperty("TotalRetrySeconds")
	private long totalRetrySeconds;

	@JsonProperty("ThreadCount")
	private int threadCount;

	@JsonProperty("DisconnectUsers")
	private boolean disconnectUsers;

	@JsonProperty("VerifyOnly")
	private boolean verifyOnly;

	@JsonProperty("TargetInstanceId")
	private int targetInstanceId;

	@JsonProperty("SourceOrigin")
	private RestoreSourceOriginEnum sourceOrigin;

	@JsonProperty("RestoreType")
	private RestoreTypeEnum restoreTypeEnum;

	@JsonProperty("TsmClientNodeName")
	private String tsmClientNodeName;

	@JsonProperty("TsmClientOwnerPassword")
	private String tsmClientOwnerPassword;

	@JsonProperty("TsmClientConfigFile")
	private String tsmClientConfigFile;

	@JsonProperty("TsmClientConfigFileOmit")
	private boolean tsmClientConfigFileOmit;

	@JsonProperty("TsmClientServerAddress")
	private String tsmClientServerAddress;

	@JsonProperty("TsmClientServerPort")
	private int tsmClientServerPort;

	@JsonProperty("IsVirtualRestore")
	private boolean virtualRestore;

	@JsonProperty("IsVdb")
	private boolean vdb;

	@JsonProperty("TemporaryLocation")
	private String temporaryLocation;

	@JsonProperty("VirtualTargetServerId")
	private long virtualTargetServerId;

	@JsonProperty("Description")
	private String description;

	@JsonIgnore
	private boolean sendFailNotification;

	@JsonIgnore
	private boolean sendCanceledNotification;

	@JsonIgnore
	private boolean sendCompleteWithWarningsNotification;

	@JsonIgnore
	private boolean sendSucceedNotification;

	/**
	 * Comma-joined form of emails, also kept out of JSON.
	 */
	@JsonIgnore
	private String emailsInOneString;

	@JsonProperty("ImpersonationUserName")
	public String impersonationUserName;

	/**
	 * The password passes through EncryptedStringSerializer when written and
	 * EncryptedStringDeserializer when read.
	 */
	@JsonProperty("ImpersonationPassword")
	@JsonSerialize(using = EncryptedStringSerializer.class)
	@JsonDeserialize(using = EncryptedStringDeserializer.class)
	public String impersonationPassword;

    public String getImpersonationUserName() {
        return impersonationUserName;
    }

    public void setImpersonationUserName(String impersonationUserName) {
        this.impersonationUserName = impersonationUserName;
    }

    public String getImpersonationPassword() {
        return impersonationPassword;
    }

    public void setImpersonationPassword(String impersonationPassword) {
        this.impersonationPassword = impersonationPassword;
    }

    public BackupSourceInfo getBackupsSource()
	{
		return backupsSource;
	}

	public void setBackupsSource(BackupSourceInfo backupsSource)
	{
		this.backupsSource = backupsSource;
	}

	public List<RestRestoreDatabase> getChoosedDatabases()
	{
		return choosedDatabases;
	}

	public void setChoosedDatabases(List<RestRestoreDatabase> choosedDatabases)
	{
		this.choosedDatabases = choosedDatabases;
	}

	public List<Integer> getNotificationList()
	{
		return notificationList;
	}

	/**
	 * Replaces the list and recomputes all four flags from it, so a flag set earlier is cleared
	 * when the new list lacks its code.
	 */
	public void setNotificationList(List<Integer> notificationList)
	{
		this.notificationList = notificationList;
		updateNotificationProperties();
	}

	public List<String> getEmails()
	{
		return emails;
	}

	/**
	 * A non-empty list is joined into emailsInOneString; a null or empty list leaves the joined
	 * string at its previous value.
	 */
	public void setEmails(List<String> emails)
	{
		this.emails = emails;
		if ((emails != null) && (!emails.isEmpty())) {
			convertEmailListInOneString();
		}
	}

	public long getRetryInterval()
	{
		return retryInterval;
	}

	public void setRetryInterval(long retryInterval)
	{
		this.retryInterval = retryInterval;
	}

	public long getRetrySeconds()
	{
		return retrySeconds;
	}

	public void setRetrySeconds(long retrySeconds)
	{
		this.retrySeconds = retrySeconds;
	}

	public long getTotalRetrySeconds()
	{
		return totalRetrySeconds;
	}

	public void setTotalRetrySeconds(long totalRetrySeconds)
	{
		this.totalRetrySeconds = totalRetrySeconds;
	}

	public int getThreadCount()
	{
		return threadCount;
	}

	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}

	public boolean isDisconnectUsers()
	{
		return disconnectUsers;
	}

	public void setDisconnectUsers(boolean disconnectUsers)
	{
		this.disconnectUsers = disconnectUsers;
	}

	public boolean isVerifyOnly()
	{
		return verifyOnly;
	}

	public void setVerifyOnly(boolean verifyOnly)
	{
		this.verifyOnly = verifyOnly;
	}

	public int getTargetInstanceId()
	{
		return targetInstanceId;
	}

	public void setTargetInstanceId(int targetInstanceId)
	{
		this.targetInstanceId = targetInstanceId;
	}

	public RestoreSourceOriginEnum getSourceOrigin()
	{
		return sourceOrigin;
	}

	public void setSourceOrigin(RestoreSourceOriginEnum sourceOrigin)
	{
		this.sourceOrigin = sourceOrigin;
	}

	public RestoreTypeEnum getRestoreTypeEnum()
	{
		return restoreTypeEnum;
	}

	public void setRestoreTypeEnum(RestoreTypeEnum restoreTypeEnum)
	{
		this.restoreTypeEnum = restoreTypeEnum;
	}

	public String getTsmClientNodeName()
	{
		return tsmClientNodeName;
	}

	public void setTsmClientNodeName(String tsmClientNodeName)
	{
		this.tsmClientNodeName = tsmClientNodeName;
	}

	public String getTsmClientOwnerPassword()
	{
		return tsmClientOwnerPassword;
	}

	public void setTsmClientOwnerPassword(String tsmClientOwnerPassword)
	{
		this.tsmClientOwnerPassword = tsmClientOwnerPassword;
	}

	public String getTsmClientConfigFile()
	{
		return tsmClientConfigFile;
	}

	public void setTsmClientConfigFile(String tsmClientConfigFile)
	{
		this.tsmClientConfigFile = tsmClientConfigFile;
	}

	public boolean isTsmClientConfigFileOmit()
	{
		return tsmClientConfigFileOmit;
	}

	public void setTsmClientConfigFileOmit(boolean tsmClientConfigFileOmit)
	{
		this.tsmClientConfigFileOmit = tsmClientConfigFileOmit;
	}

	public String getTsmClientServerAddress()
	{
		return tsmClientServerAddress;
	}

	public void setTsmClientServerAddress(String tsmClientServerAddress)
	{
		this.tsmClientServerAddress = tsmClientServerAddress;
	}

	public int getTsmClientServerPort()
	{
		return tsmClientServerPort;
	}

	public void setTsmClientServerPort(int tsmClientServerPort)
	{
		this.tsmClientServerPort = tsmClientServerPort;
	}

	public boolean isVirtualRestore()
	{
		return virtualRestore;
	}

	public void setVirtualRestore(boolean virtualRestore)
	{
		this.virtualRestore = virtualRestore;
	}

	public boolean isVdb()
	{
		return vdb;
	}

	public void setVdb(boolean vdb)
	{
		this.vdb = vdb;
	}

	public String getTemporaryLocation()
	{
		return temporaryLocation;
	}

	public void setTemporaryLocation(String temporaryLocation)
	{
		this.temporaryLocation = temporaryLocation;
	}

	public long getVirtualTargetServerId()
	{
		return virtualTargetServerId;
	}

	public void setVirtualTargetServerId(long virtualTargetServerId)
	{
		this.virtualTargetServerId = virtualTargetServerId;
	}

	public boolean isSendFailNotification()
	{
		return sendFailNotification;
	}

	/**
	 * Each send-flag setter rebuilds notificationList from all four flags; for example, with
	 * succeed already on, setting fail to true yields [3, 2].
	 */
	public void setSendFailNotification(boolean sendFailNotification)
	{
		this.sendFailNotification = sendFailNotification;
		updateNotificationsList();
	}

	public boolean isSendCanceledNotification()
	{
		return sendCanceledNotification;
	}

	public void setSendCanceledNotification(boolean sendCanceledNotification)
	{
		this.sendCanceledNotification = sendCanceledNotification;
		updateNotificationsList();
	}

	public boolean isSendCompleteWithWarningsNotification()
	{
		return sendCompleteWithWarningsNotification;
	}

	public void setSendCompleteWithWarningsNotification(boolean sendCompleteWithWarningsNotification)
	{
		this.sendCompleteWithWarningsNotification = sendCompleteWithWarningsNotification;
		updateNotificationsList();
	}

	public boolean isSendSucceedNotification()
	{
		return sendSucceedNotification;
	}

	public void setSendSucceedNotification(boolean sendSucceedNotification)
	{
		this.sendSucceedNotification = sendSucceedNotification;
		updateNotificationsList();
	}

	public String getEmailsInOneString()
	{
		return emailsInOneString;
	}

	/**
	 * Non-null text is split into emails; null leaves emails unchanged.
	 */
	public void setEmailsInOneString(String emailsInOneString)
	{
		this.emailsInOneString = emailsInOneString;
		if (emailsInOneString != null) {
			convertEmailStringToList();
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Clears all four flags before scanning, so the result depends only on the current list, and a
	 * null or empty list leaves them all false. For [2, 3, 3, 5], succeed and fail are set, the
	 * repeated 3 changes nothing, and 5 matches no case.
	 */
	private void updateNotificationProperties()
	{
		sendFailNotification = false;
		sendCanceledNotification = false;
		sendCompleteWithWarningsNotification = false;
		sendSucceedNotification = false;
		if ((notificationList != null) && (!notificationList.isEmpty())) {
			for (Integer index : notificationList) {
				switch (index.intValue()) {
				case RESTORE_FAIL_NOTIFICATION_INDEX: 
					sendFailNotification = true;
					break;
				case RESTORE_CANCELED_NOTIFICATION_INDEX: 
					sendCanceledNotification = true;
					break;
				case RESTORE_COMPLETE_WITH_WARNINGS_NOTIFICATION_INDEX: 
					sendCompleteWithWarningsNotification = true;
					break;
				case RESTORE_SUCCEED_NOTIFICATION_INDEX: 
					sendSucceedNotification = true;
				}
			}
		}
	}

	/**
	 * Builds a fresh list in the fixed order fail, canceled, warnings, succeed, whatever order the
	 * codes arrived in. For example, [2, 4] from setNotificationList becomes [4, 2] after any flag
	 * setter. It writes the field directly rather than calling setNotificationList, so the flags
	 * are not recomputed.
	 */
	private void updateNotificationsList()
	{
		List<Integer> list = new ArrayList();
		if (sendFailNotification) {
			list.add(Integer.valueOf(RESTORE_FAIL_NOTIFICATION_INDEX));
		}
		if (sendCanceledNotification) {
			list.add(Integer.valueOf(RESTORE_CANCELED_NOTIFICATION_INDEX));
		}
		if (sendCompleteWithWarningsNotification) {
			list.add(Integer.valueOf(RESTORE_COMPLETE_WITH_WARNINGS_NOTIFICATION_INDEX));
		}
		if (sendSucceedNotification) {
			list.add(Integer.valueOf(RESTORE_SUCCEED_NOTIFICATION_INDEX));
		}
		notificationList = list;
	}

	private void convertEmailListInOneString()
	{
		// Joins with a bare comma and no space, so ["a@x", "b@y"] becomes "a@x,b@y". It assigns
		// the field directly, so setEmailsInOneString is not re-entered.
		emailsInOneString = StringUtils.join(emails, ',');
	}

	private void convertEmailStringToList()
	{
		// Splits on a literal comma and keeps surrounding spaces, so "a@x, b@y" gives "a@x" and "
		// b@y". Trailing empty pieces are dropped, so "a@x,b@y," gives two entries.
		emails = Arrays.asList(emailsInOneString.split(","));
	}
}
