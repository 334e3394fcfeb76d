package eu.dalmeto.fmg;

import android.app.Application;
import android.util.Log;

import com.backendless.Backendless;
import com.backendless.DeviceRegistration;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;

/**
 * Runs once per process before any activity, so the backend is set up before screens call it.
 */
public class BackendlessInit extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();

		// initialize Backendless
		final String APP_ID = "YOUR-APP-ID"; // assign ID found on the Dev Portal
		final String SECRET_KEY = "YOUR-SECRET-KEY"; // assign Secret Key from the Dev Portal
		final String appVersion = "v1";
		final String gcmSenderID = "YOUR-GCM-SENDER-ID"; // assign Project Number as GCM Sender ID

		// The server that the setting backendless.url names, else the SDK's own; set before any call.
		Backendless.setUrl(System.getProperty("backendless.url", Backendless.getUrl()));
		// initApp must come before any Messaging call, including the device registration below.
		Backendless.initApp(this, APP_ID, SECRET_KEY, appVersion ); // initialize the Backendless object

		// use Backendless Messaging Service to register for push notifications
		Backendless.Messaging.registerDevice(gcmSenderID, new AsyncCallback<Void>() {
			@Override
			public void handleResponse(Void response) {
                Log.i("BackendlessInit - register", "success");

                // retrieve Backendless registration for logging/debugging purposes
                retrieveRegistrationDetails();
			}

            @Override
			public void handleFault(BackendlessFault fault) {
				Log.e("BackendlessInit - register", "" + fault);
			}
		});
	}

    /**
     * Logging only. Any exception, including a missing registration, is caught so it can't crash
     * the app.
     */
    private void retrieveRegistrationDetails(){
        try{
            DeviceRegistration devReg = Backendless.Messaging.getDeviceRegistration();

            Log.i("Findmygirl", "----Device Registration Details----");
            Log.i("Findmygirl", "----> DeviceID: "+devReg.getDeviceId());
            Log.i("Findmygirl", "----> DeviceToken: "+devReg.getDeviceToken());
            Log.i("Findmygirl", "----Device Registration Details----");
        }catch (Exception exc){
            Log.e("Findmygirl", "retrieveRegistration error: "+exc);
        }
    }

}
