/*
 * Collects a customer's username, email, password twice and age, checks them when the sign-up
 * button is pressed, and calls FindMyGirlAPI.signUp with false as its fifth argument. Each click
 * shows a progress dialog, registers a SignUpCallback, and then validates. Every validation
 * failure dismisses the dialog itself. Otherwise the callback dismisses it when the API answers:
 * on success it opens UsersMapActivity and finishes, and on failure it toasts the message.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.SignUpCallback;
import eu.dalmeto.utils.ShowProgressDialog;

public class RegisterCustomerActivity extends FragmentActivity {
    EditText etCUsername;
    EditText etCustomerEmail;
    EditText etCNewPassword;
    EditText etConfirmNewPassword;
    EditText etAge;
    Button btnSignupAsCustomer;
    SharedPreferences store;
    SharedPreferences.Editor storeEditor;
    /**
     * Holds the activity itself so the anonymous listeners can use it as a Context for toasts and
     * the progress dialog.
     */
    Context context;
    /**
     * Created once in initUI and shared by the click handler and its callback; each exit path of a
     * click dismisses it.
     */
    ShowProgressDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_customer);
        initUI();
    }

    protected void initUI(){
        // The API is initialised with this activity here, before the button listener exists, so
        // signUp is never reached uninitialised from this screen.
        FindMyGirlAPI.initAPI(this);
        btnSignupAsCustomer = (Button)findViewById(R.id.btnCustomerSignup);
        etCustomerEmail = (EditText)findViewById(R.id.etNewCEmail);
        etCUsername = (EditText)findViewById(R.id.etCNewUsername);
        etCNewPassword = (EditText)findViewById(R.id.etNewCPassword);
        etConfirmNewPassword = (EditText)findViewById(R.id.etCConfirmPassword);
        etAge = (EditText)findViewById(R.id.etAgeCustomer);
        context = this;
        dlg = new ShowProgressDialog();
        btnSignupAsCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.showProgressIndicator(context, "Please,wait...", "Signing Up", false);
                // The callback is registered before validation and before signUp, so it is already
                // in place when the API answers.
                FindMyGirlAPI.setSignUpCallback(new SignUpCallback() {
                    @Override
                    public void onSuccess() {
                        if(dlg != null){
                            dlg.dismissProgressIndicator();
                        }
                        // Finishing after starting the map screen removes the form from the back
                        // stack, so Back does not return to it.
                        startActivity(new Intent(RegisterCustomerActivity.this, UsersMapActivity.class));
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
                // Values are trimmed here, so an input such as " bob " is sent as "bob".
                String username = etCUsername.getText().toString().trim();
                String pass1 = etCNewPassword.getText().toString().trim();
                String pass2 = etConfirmNewPassword.getText().toString().trim();
                String email = etCustomerEmail.getText().toString().trim();
                // Checks all five fields (username, email, both passwords, age) at once, including
                // age, which is parsed below.
                if(requiredFieldsNotEmpty()){
                    // age is parsed only once the field is known to be filled
                    Integer age;
                    try {
                        age = Integer.parseInt(etAge.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        dlg.dismissProgressIndicator();
                        etAge.setError("Invalid age");
                        return;
                    }
                    // Only reached when all five fields are non-empty and the age is a number.
                    if(confirmedPassword(pass1,pass2)){
                        // The passwords are known to be equal here, so only pass1 is sent along
                        // with the parsed age.
                        FindMyGirlAPI.signUp(username, pass1, email, age, false, null);
                    }
                    else{
                        dlg.dismissProgressIndicator();
                        Toast.makeText(context,"Passwords does not match", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // No toast here; the field errors set by requiredFieldsNotEmpty are the only
                    // feedback.
                    dlg.dismissProgressIndicator();
                }
            }
        });
    }

    /**
     * Compares after trimming both sides, so "abc " and "abc" match; both arguments must be
     * non-null.
     */
    protected static boolean confirmedPassword(String pass1, String pass2){
        return pass1.trim().equals(pass2.trim());
    }

    /**
     * All five checks run before they are combined, so every empty field gets its own error rather
     * than only the first. A field holding only spaces counts as empty because of the trim. An age
     * such as "2a" passes here and is rejected later by the parse.
     */
    protected boolean requiredFieldsNotEmpty(){
        boolean u = !TextUtils.isEmpty(etCUsername.getText().toString().trim());
        boolean p1 = !TextUtils.isEmpty(etCNewPassword.getText().toString().trim());
        boolean p2 = !TextUtils.isEmpty(etConfirmNewPassword.getText().toString().trim());
        boolean a = !TextUtils.isEmpty(etAge.getText().toString().trim());
        boolean e = !TextUtils.isEmpty(etCustomerEmail.getText().toString().trim());
        if(!u){etCUsername.setError("Field can't be empty");}
        if(!p1){etCNewPassword.setError("Field can't be empty");}
        if(!p2){etConfirmNewPassword.setError("Field can't be empty");}
        if(!a){etAge.setError("Field can't be empty");}
        if(!e){etCustomerEmail.setError("Field can't be empty");}
        return u&&p1&&p2&&a&&e;
    }
}
