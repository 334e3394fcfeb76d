/*
 * Wraps one indeterminate ProgressDialog: showing creates and displays a new one, and dismissing
 * closes the last one shown or does nothing if none was.
 */
package eu.dalmeto.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ShowProgressDialog {

	ProgressDialog dialog;

	public void showProgressIndicator(Context cnx, String title, String message,boolean cancelable)
	{
		dialog = ProgressDialog.show(cnx, title, message, true);
		dialog.setCancelable(cancelable);
	}
	
	public void dismissProgressIndicator()
	{
		if(dialog!=null)
			dialog.dismiss();
	}
	
}
