/*
 * Shows the current user's name and email and lets them save a new email or a new password. On
 * start it registers a profile callback with FindMyGirlAPI and requests the current profile, then
 * fills the views on the UI thread. The submit button chooses by the password fields. If both are
 * empty, it saves the email through saveProfileEdits with a callback registered just before. If
 * they match and are not both empty, it calls setPassword. Otherwise a toast reports the mismatch.
 * The static password check is also used by ChangePasswordActivity.
 */
package eu.dalmeto.fmg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.CurrentUserProfileCallback;
import eu.dalmeto.FindMyGirlAPI.EditSavedCallback;
import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.utils.ShowProgressDialog;

public class CustomerProfileEditActivity extends FragmentActivity {
    Button btnSubmitChanges;
    EditText etCustomerEmail,etCPassword,etConfirmPasswordC;
    TextView tvUsername;
    ShowProgressDialog dialog;
    View.OnClickListener onButtonClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profile_edit);
        initUI();
        initVariables();
    }
    protected void initUI(){
        btnSubmitChanges=(Button) findViewById(R.id.btnSaveCProfile);
        tvUsername=(TextView)findViewById(R.id.tvCustomerUserName);
        etCustomerEmail=(EditText) findViewById(R.id.etCustomerEmail);
        etCPassword=(EditText) findViewById(R.id.etCPassword);
        etConfirmPasswordC=(EditText) findViewById(R.id.etCPassConfirm);
       onButtonClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emptiness test sees untrimmed text while the match test trims. For example,
				// an empty first field and a second holding only spaces skip this branch, then
				// match as empty strings, so setPassword receives an empty string.
				if(TextUtils.isEmpty(etCPassword.getText()) && TextUtils.isEmpty(etConfirmPasswordC.getText())){
					dialog=new ShowProgressDialog();
					
					// A dialog needs the activity's window, as in ChangePasswordActivity.
					dialog.showProgressIndicator(CustomerProfileEditActivity.this, "Please,wait...","Saving changes", false);
					// The edit callback is registered before the save starts, and a new dialog is
					// made on each click.
					FindMyGirlAPI.setOnEditSavedCallback(new EditSavedCallback() {
						
						@Override
						public void onSuccess() {
							if(dialog!=null)
							dialog.dismissProgressIndicator();
							Toast.makeText(getApplicationContext(),"Changes saved successfully.", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onError(String msg) {
							if(dialog!=null)
							dialog.dismissProgressIndicator();
							Toast.makeText(getApplicationContext(),"Error: "+msg, Toast.LENGTH_LONG).show();
						}
					});
					// Only the trimmed email comes from the form; the other arguments are fixed.
					FindMyGirlAPI.saveProfileEdits(CustomerProfileEditActivity.this, etCustomerEmail.getText().toString().trim(), false, null, null, null);
				}else if(confirmedPassword(etCPassword.getText().toString().trim(), etConfirmPasswordC.getText().toString().trim())){
                   // This path shows no dialog and gives no feedback in this class.
                   FindMyGirlAPI.setPassword(etCPassword.getText().toString().trim());
				}else{
					Toast.makeText(getApplicationContext(), "Passwords does not match.", Toast.LENGTH_SHORT).show();
				}
			}
		};
		btnSubmitChanges.setOnClickListener(onButtonClickListener);
    }
    	protected void initVariables(){
    		// initAPI receives the activity before any other API call made here.
    		FindMyGirlAPI.initAPI(this);
    		FindMyGirlAPI.setCurrentProfileCallback(new CurrentUserProfileCallback() {
				
			
				// Failures are ignored, so the views keep their layout text.
				public void onFail(Object callbackError) {
				}
				
				
				public void onDataReady(String username, Integer age,
						String email, boolean seller, Double[] loc) {
					
					//data is available,update the ui
					updateUI(username,email);
				}
			});
    		FindMyGirlAPI.getCurrentUserProfileData();
    	}
		private void updateUI(final String username ,  final String email) {
			
			 // runOnUiThread runs the update at once when already on the main thread and posts it
			 // otherwise, so the profile callback may arrive on any thread.
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Concatenating with an empty string shows a null name or email as the text
					// null.
					tvUsername.setText(""+username );
					etCustomerEmail.setText(""+email);
					
				}
			});
		}
		/**
		 * A null argument throws NullPointerException; callers pass EditText text, which is never
		 * null.
		 */
		protected static boolean confirmedPassword(String pass1,String pass2){
			return pass1.trim().equals(pass2.trim());
		}
}
