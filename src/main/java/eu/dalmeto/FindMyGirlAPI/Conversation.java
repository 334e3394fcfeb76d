/*
 * Holds one chat message: sender, recipient, time, text and a status code. The status is one of
 * the four constants: SENT, SENDING, INCOMING or FAILED. isSent decides direction by comparing the
 * sender with the logged-in user's "name" property.
 */
package eu.dalmeto.FindMyGirlAPI;

import com.backendless.Backendless;

import java.util.Date;

public class Conversation {
	public static final int SENT=0;
	public static final int SENDING=1;
	public static final int INCOMING=2;
	public static final int FAILED=3;
	
	public String sender;
	public String recipient;
	public Date msgDate;
	public String message;
	public int status;
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setDate(Date msgDate) {
		this.msgDate = msgDate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	/**
	 * True only when sender equals the current user's "name" property, so a logged-in user is
	 * needed and sender must be non-null.
	 */
	public boolean isSent(){
		return (sender.equals(Backendless.UserService.CurrentUser().getProperty("name").toString()));
	}
}
