/*
 * Carries the notification mail settings as one Jackson bean, filled either field by field through
 * setters or all at once through the full constructor. Jackson reads it through the no-argument
 * constructor, since the full one has no creator annotation. The full constructor assigns every
 * field in declaration order. Unknown JSON keys are ignored on read.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings of the e-mail notifications the management service sends (SMTP server, sender,
 * priority as a MailPriority code) and the recipient of a test e-mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailConfig {

    /**
     * The Java name differs from its JSON key here, as it does for username and password; the
     * JsonProperty values are the names the service sees.
     */
    @JsonProperty("EnableEmailNotifications")
    private boolean enableNotifications;

    @JsonProperty("SenderAddress")
    private String senderAddress;

    @JsonProperty("ReplyAddress")
    private String replyAddress;

    /**
     * Raw MailPriority code stored without a range check.
     */
    @JsonProperty("MailPriority")
    private int mailPriority;

    @JsonProperty("ServerAddress")
    private String serverAddress;

    /**
     * A plain int that defaults to 0 when the JSON omits it; nothing here checks that it lies in
     * the 1 to 65535 port range.
     */
    @JsonProperty("ServerPort")
    private int serverPort;

    @JsonProperty("UseSSL")
    private boolean useSSL;

    /**
     * Stored apart from username and password, which are kept and written even when this flag is
     * false.
     */
    @JsonProperty("RequiresAuthentication")
    private boolean requiresAuthentication;

    @JsonProperty("UserName")
    private String username;

    /**
     * Has no custom serializer, so Jackson writes the string exactly as stored, under the
     * UserPassword key.
     */
    @JsonProperty("UserPassword")
    private String password;

    /**
     * Address for a test mail only, separate from the sender and reply addresses.
     */
    @JsonProperty("TestEmailRecipient")
    private String testEmailRecipient;

    public EmailConfig() {
    }

    /**
     * Arguments follow the field order; mailPriority and serverPort are the only ints, so swapping
     * two adjacent String arguments still compiles and silently misassigns them.
     */
    public EmailConfig(boolean enableNotifications, String senderAddress, String replyAddress, int mailPriority,
            String serverAddress, int serverPort, boolean useSSL, boolean requiresAuthentication, String username,
            String password, String testEmailRecipient) {
        this.enableNotifications = enableNotifications;
        this.senderAddress = senderAddress;
        this.replyAddress = replyAddress;
        this.mailPriority = mailPriority;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.useSSL = useSSL;
        this.requiresAuthentication = requiresAuthentication;
        this.username = username;
        this.password = password;
        this.testEmailRecipient = testEmailRecipient;
    }

    public boolean isEnableNotifications() {
        return enableNotifications;
    }

    public void setEnableNotifications(boolean enableNotifications) {
        this.enableNotifications = enableNotifications;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getReplyAddress() {
        return replyAddress;
    }

    public void setReplyAddress(String replyAddress) {
        this.replyAddress = replyAddress;
    }

    public int getMailPriority() {
        return mailPriority;
    }

    public void setMailPriority(int mailPriority) {
        this.mailPriority = mailPriority;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTestEmailRecipient() {
        return testEmailRecipient;
    }

    public void setTestEmailRecipient(String testEmailRecipient) {
        this.testEmailRecipient = testEmailRecipient;
    }
}
