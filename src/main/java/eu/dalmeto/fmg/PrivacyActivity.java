/*
 * Shows the privacy policy read from an asset text file, picking the Slovak or the English version
 * by the device's default language. onCreate binds the text view and the close button, then calls
 * loadPrivacyPolicy with this activity as the context used to reach the assets.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.dalmeto.utils.AssetLoader;

import java.util.Locale;

public class PrivacyActivity extends FragmentActivity {

	TextView txtPrivacyPolicy;
	Button btnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		
		txtPrivacyPolicy = (TextView) findViewById(R.id.txtPrivacyPolicy);
		btnClose = (Button) findViewById(R.id.btnClosePrivacyPolicy);
		// Closing only finishes this activity, returning to the screen that opened it.
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		loadPrivacyPolicy(this);		
	}
	
	public void loadPrivacyPolicy(Context context) {		
        // getLanguage gives a language code such as "sk" or "en"; only "sk" selects
        // privacy_policy_sk.txt, and any other language, e.g. "de", gets privacy_policy_en.txt.
        String lng = Locale.getDefault().getLanguage();

        if(lng.trim().equals("sk"))
        txtPrivacyPolicy.setText(AssetLoader.getStringFromAssets(context, "privacy_policy_sk.txt"));
        else
        txtPrivacyPolicy.setText(AssetLoader.getStringFromAssets(context, "privacy_policy_en.txt"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.privacy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
