/*
 * Signs the user in through FindMyGirlAPI with a username and password, and opens UsersMapActivity
 * on success. onCreate hides the login controls when the API reports a logged-in user and shows
 * them otherwise, then init binds the views and listeners. init also asks the API for the current
 * user, and when that callback fires the activity opens the map and finishes, so an existing
 * session skips the form. A progress dialog covers each login attempt and is closed from either
 * login callback.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.LoginCallback;
import eu.dalmeto.FindMyGirlAPI.OnCurrentUserReadyCallback;
import eu.dalmeto.utils.ShowProgressDialog;

public class LoginActivity extends FragmentActivity {

    Button btnLogin, btnNewUser;
    private EditText etpassword;
    EditText etusername;


    FrameLayout flControls;

    View.OnClickListener btnLoginClick;

    Context context;

    SharedPreferences store;
    SharedPreferences.Editor storeEditor;

    ShowProgressDialog dlg;

    boolean loggedIn;
    protected String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        flControls=(FrameLayout)findViewById(R.id.flControls);
        if(FindMyGirlAPI.isUserLoggedIn()){
            flControls.setVisibility(View.INVISIBLE);
        }else{
            flControls.setVisibility(View.VISIBLE);
        }
        init();
    }
    protected void init(){
        context=this;
        store = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        storeEditor = store.edit();

        dlg=new ShowProgressDialog();

        btnLogin=(Button)findViewById(R.id.btnLogin);
        etusername=(EditText)findViewById(R.id.etUsername);
        etpassword=(EditText)findViewById(R.id.etPassword);
        btnNewUser=(Button)findViewById(R.id.btnNewUser);

        // Read from the private preferences file named preferences; a missing key reads as false.
        loggedIn = store.getBoolean("loggedIn", false);
        btnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this,WelcomeActivity.class));
            }
        });
        btnLoginClick=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless both fields are non-empty, and no message is shown in
                // that case.
                if(etusername.length()>0 && etpassword.length()>0){
                    FindMyGirlAPI.setCurrentContext(LoginActivity.this);

                    startProgressDialog("Logging in");
                    // The callback is set before loginUser so that the reply is delivered to it.
                    FindMyGirlAPI.setLoginCallback(new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            stopProgressDialog();
                            //Start user map
                            startActivity(new Intent(context,UsersMapActivity.class));
                            // Finishing removes the login screen from the back stack, so pressing
                            // Back on the map does not return here.
                            finish();
                        }

                        @Override
                        public void onFail(final String error) {
                            stopProgressDialog();
                            // Shown on the UI thread, like the dialog, whatever thread the API calls back on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"Error: "+error,Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    FindMyGirlAPI.loginUser(etusername.getText().toString(),etpassword.getText().toString());
                }
            }
        };
        btnLogin.setOnClickListener(btnLoginClick);
        // Performs the same hand-off as a successful login whenever the API reports a current
        // user.
        FindMyGirlAPI.getCurrentUser(new OnCurrentUserReadyCallback() {
            @Override
            public void onReady(Object user) {
                startActivity(new Intent(LoginActivity.this,UsersMapActivity.class));
                finish();
            }
        });

    }
    private void startProgressDialog(final String dialogMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates a new dialog on each call, so stopProgressDialog dismisses the most
                // recently shown one.
                dlg = new ShowProgressDialog();
                dlg.showProgressIndicator(context, "Please, wait...", "" + dialogMessage, false);
            }
        });

    }

    private void stopProgressDialog() {
        // Posted to the UI thread so that the login callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlg != null)
                    dlg.dismissProgressIndicator();
            }
        });
    }
}
