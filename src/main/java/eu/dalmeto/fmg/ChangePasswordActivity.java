/*
 * Lets the signed-in user set a new password. The confirm button compares the two trimmed fields
 * using CustomerProfileEditActivity's check. On a match it sends the password through
 * FindMyGirlAPI.savePassword while a progress dialog is shown. The save callback closes the dialog
 * and reports success, or the error message, in a toast. The dialog helper is created in onCreate
 * after initUI, which is enough because it is only used when the button is clicked.
 */
package eu.dalmeto.fmg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.PasswordSaveCallback;
import eu.dalmeto.utils.ShowProgressDialog;

public class ChangePasswordActivity extends Activity {
    EditText etPass1,etPass2;
    Button btnConfirm;
    View.OnClickListener onbtnChPasswordGirl;
    ShowProgressDialog dlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initUI();
        dlg=new ShowProgressDialog();
    }
    protected void initUI(){
        etPass1=(EditText) findViewById(R.id.etNewPassGirl);
        etPass2=(EditText) findViewById(R.id.etConfirmPassGirl);
        btnConfirm=(Button) findViewById(R.id.btnChPasswordGirl);
       onbtnChPasswordGirl=  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before comparing, so passwords that differ only by
				// leading or trailing spaces count as matching. Two empty fields also match, and
				// an empty password is sent.
				if(CustomerProfileEditActivity.confirmedPassword(etPass1.getText().toString().trim(), etPass2.getText().toString().trim()))
				{
					changePassword(etPass1.getText().toString().trim());
				}else{
					Toast.makeText(getApplicationContext(), "Passwords does not match", Toast.LENGTH_SHORT).show();
				}
			}
       };
       btnConfirm.setOnClickListener(onbtnChPasswordGirl);
    }
	
	private void changePassword(String password) {
	dlg.showProgressIndicator(ChangePasswordActivity.this, "Please,wait...","Saving password", false);
	FindMyGirlAPI.savePassword(password, new PasswordSaveCallback() {
		
		@Override
		public void onSuccess() {
			// Only the next statement belongs to this if, so the toast below runs whether or not
			// dlg is null.
			if(dlg!=null)
				
			dlg.dismissProgressIndicator();
			Toast.makeText(ChangePasswordActivity.this,"Password changed successfully.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFail(String errorMsg) {
			if(dlg!=null)
				
				dlg.dismissProgressIndicator();
			Toast.makeText(ChangePasswordActivity.this,"Error: "+errorMsg, Toast.LENGTH_LONG).show();
		}
	});
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
