/*
 * Seller sign-up screen: it reads username, email, password twice and age, and calls
 * FindMyGirlAPI.signUp with true as its fifth argument. onCreate registers the activity itself as
 * the SignUpCallback, whose methods only dismiss the progress dialog. Each button press then
 * registers an anonymous callback that also opens UsersMapActivity on success or toasts the error
 * on failure. Before the request, it checks only that the passwords are equal and that age parses
 * as an integer; there is no empty-field check.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.SignUpCallback;
import eu.dalmeto.utils.ShowProgressDialog;

public class RegisterGirlActivity extends FragmentActivity implements SignUpCallback {
    EditText etUsername;
    EditText etEmail;
    EditText etPassword;
    EditText etConfirmPassword;
    EditText etAge;
    CheckBox chkSeller;
    SharedPreferences store;
    SharedPreferences.Editor storeEditor;
    Button btnSignup;
    Context context;
    ShowProgressDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etUsername = (EditText)findViewById(R.id.etNewUsername);
        etPassword = (EditText)findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        etAge = (EditText) findViewById(R.id.etAge_);
        etEmail = (EditText) findViewById(R.id.etNewEmail);
        chkSeller = (CheckBox)findViewById(R.id.chkSeller);
        btnSignup = (Button)findViewById(R.id.btnSellerSignup);
        // Kept so the anonymous callback can build its error toast with this activity as Context.
        context = this;
        dlg = new ShowProgressDialog();
        FindMyGirlAPI.initAPI(this);
        // Registers this activity as the callback at start; the click handler registers another
        // one before each request.
        FindMyGirlAPI.setSignUpCallback(this);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.showProgressIndicator(RegisterGirlActivity.this, "Plase, wait...", "Signing up", false);
                FindMyGirlAPI.setSignUpCallback(new SignUpCallback() {
                    @Override
                    public void onSuccess() {
                        if(dlg != null){
                            dlg.dismissProgressIndicator();
                        }
                        startActivity(new Intent(RegisterGirlActivity.this, UsersMapActivity.class));
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        if(dlg != null){
                            dlg.dismissProgressIndicator();
                        }
                        Toast.makeText(context, "Error: "+message, Toast.LENGTH_LONG).show();
                    }
                });
                // Compared untrimmed, so "abc" and "abc " count as different, unlike the customer
                // screen. Two empty passwords are equal and pass this check.
                if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    dlg.dismissProgressIndicator();
                    Toast.makeText(context, "Passwords does not match", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty age field makes parseInt throw, so a blank age is caught here and shown
                // as "Invalid age".
                Integer age;
                try {
                    age = Integer.parseInt(etAge.getText().toString().trim());
                } catch (NumberFormatException e) {
                    dlg.dismissProgressIndicator();
                    etAge.setError("Invalid age");
                    return;
                }
                // Username, password and email are sent untrimmed, unlike the customer screen;
                // only age is trimmed.
                FindMyGirlAPI.signUp(etUsername.getText().toString(), etPassword.getText().toString(), etEmail.getText().toString(),
                        age, true, null);
            }
        });
    }

    /**
     * Only dismisses the dialog; it neither navigates nor reports anything, unlike the callback
     * registered in the click handler.
     */
    @Override
    public void onSuccess() {
        if(dlg != null){
            dlg.dismissProgressIndicator();
        }
    }

    /**
     * The message is dropped; only the dialog is dismissed.
     */
    @Override
    public void onFail(String message) {
        if(dlg != null){
            dlg.dismissProgressIndicator();
        }
    }
}
