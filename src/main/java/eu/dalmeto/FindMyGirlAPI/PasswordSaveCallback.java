package eu.dalmeto.FindMyGirlAPI;

/**
 * callback struktur für die funkton "savePassword"
 */
public interface PasswordSaveCallback {
	/**
	 * Never called yet, because savePassword has no body.
	 */
	public void onSuccess();
	public void onFail (String message);
}
