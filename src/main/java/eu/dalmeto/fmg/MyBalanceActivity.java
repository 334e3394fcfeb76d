package eu.dalmeto.fmg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The "my credits" screen opened from the users map's drawer for sellers.
 */
public class MyBalanceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout makes up the whole screen; this activity adds no behaviour of its own.
		setContentView(R.layout.activity_my_balance);
	}
}
