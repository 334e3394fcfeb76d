/*
 * Reports the outcome of a sign-up: success, or failure with a message.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface SignUpCallback {
public void onSuccess();

public void onFail(String errorMsg);	
}
