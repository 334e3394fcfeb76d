package eu.dalmeto.FindMyGirlAPI;

/**
 * callback struktur für die funkton "savePassword"
 */
public interface PasswordSaveCallback {
	/**
	 * Called once the user with the new password has been saved.
	 */
	public void onSuccess();
	public void onFail (String message);
}
