/*
 * Gates registration behind two checkboxes. Ticking them sets agreed and acceptedPrivacy, and the
 * customer and seller buttons open their registration screens only when both are true; otherwise
 * they show a toast. The disclaimer text is loaded from assets according to the device language,
 * and a separate button opens the privacy screen.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import eu.dalmeto.utils.AssetLoader;

import java.util.Locale;

public class WelcomeActivity extends FragmentActivity {
	
	Context context;
	Button btnCustomer ;
	Button btnSeller;
	Button btnPrivacy;
	SharedPreferences store;
	TextView tvAgreement;
	CheckBox chkAgree;
	CheckBox chkPrivacyAccept;
    /**
     * Both start false, so a freshly created screen needs both boxes ticked before either
     * registration screen opens.
     */
    boolean agreed = false;
    boolean acceptedPrivacy = false;
    /**
     * The static reference points to the latest created instance, and is cleared when that
     * instance is destroyed.
     */
    public static WelcomeActivity instance;

    
    OnCheckedChangeListener onChkAgreeCheckListener;
     
 	boolean loggedIn = false;
 	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);
   		 instance = this;

		init();
		
 	 	    
	}
	
	public static WelcomeActivity getInstance(){ return instance; }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This check stops an older instance's late onDestroy from clearing a newer instance's
		// reference.
		if (instance == this) {
			instance = null;
		}
	}
	
	protected void  init(){
		
		context = this;
		btnCustomer = (Button) findViewById(R.id.btnCustomer);
		btnSeller = (Button) findViewById(R.id.btnSeller);
		store =  context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		tvAgreement = (TextView) findViewById(R.id.txtConditions);
		chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		chkPrivacyAccept = (CheckBox) findViewById(R.id.chkPrivacyAccept);
		// Mirrors the checkbox state into acceptedPrivacy on every toggle.
		chkPrivacyAccept.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					acceptedPrivacy = true;
					
 				} else {
 					acceptedPrivacy = false;
					
 				}

			}
		});
		
		btnPrivacy = (Button)findViewById(R.id.btnPrivacy);
		btnPrivacy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WelcomeActivity.this, PrivacyActivity.class);
				startActivity(i);
				
			}
		});
		
		btnCustomer.setOnClickListener(new OnClickListener() {
			  
			@Override
			public void onClick(View arg0) {
				
				// Both flags are required; for example, agreed true with acceptedPrivacy false
				// shows the toast and does not navigate.
				if (agreed && acceptedPrivacy) {

 					Intent registerCustomer = new Intent(WelcomeActivity.this, RegisterCustomerActivity.class);
					startActivity(registerCustomer);

 				} else {
					Toast.makeText(getApplicationContext(),
							"You have not agreed Privacy policy, terms and conditions of using this app", Toast.LENGTH_LONG)
							.show();
					
 				}
				
		 	}
		});
        
		btnSeller.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Uses the same two-flag gate as the customer button, but opens seller
				// registration.
				if (agreed && acceptedPrivacy) {

 					Intent registerGirl = new Intent(WelcomeActivity.this, RegisterGirlActivity.class);
					startActivity(registerGirl);

 				} else {
					Toast.makeText(getApplicationContext(),
							"You have not agreed Privacy policy, terms and conditions of using this app", Toast.LENGTH_LONG)
							.show();
					
					
 				}
				 
				
				
			}
		});
		
		onChkAgreeCheckListener = new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					agreed = true;
				} else {
					agreed = false;
				}

			}

		};

		if (chkAgree != null) {
			chkAgree.setOnCheckedChangeListener(onChkAgreeCheckListener);
		}

		// loadAgreement writes into tvAgreement, so it is called only when that view was found.
		if (tvAgreement != null) {
			loadAgreement(this);
		}
		
	}
	
	

	/**
	 * Reads the default locale's language code: "sk" selects disclaimer_sk.txt, and any other
	 * code, e.g. "de", falls back to disclaimer_en.txt. The text goes into the tvAgreement field,
	 * and the parameter is used only to read the asset.
	 */
	public  void loadAgreement(Context context) {
		String lng = Locale.getDefault().getLanguage();
		if(lng.trim().equals("sk")){
			tvAgreement.setText(AssetLoader.getStringFromAssets(context, "disclaimer_sk.txt"));
		} else {
			tvAgreement.setText(AssetLoader.getStringFromAssets(context, "disclaimer_en.txt"));
		}
	}


}
