package eu.dalmeto.utils.Backendless;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.BackendlessUser;
import com.backendless.Messaging;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.BackendlessFile;
import com.backendless.geo.GeoPoint;
import com.backendless.messaging.DeliveryOptions;
import com.backendless.messaging.PublishOptions;
import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.persistence.QueryOptions;
import com.backendless.persistence.local.UserTokenStorageFactory;

import eu.dalmeto.utils.Backendless.Callbacks.BackendlessDeviceIDCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessEditCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessGirlsListCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessLoginCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessLogoutCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessPhotosReadyCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessPhotosRemovedCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessRegisterCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessUserDataCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessUserReadyCallback;
import eu.dalmeto.utils.Backendless.Callbacks.ConnectionsListCallback;
import eu.dalmeto.utils.Backendless.Callbacks.MessageSentCallback;
import eu.dalmeto.utils.Backendless.Callbacks.MessagesListCallback;
import eu.dalmeto.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackendlessUtils {

	/**
	 * Send Device ID for Push Notifications
	 * Call this right after login.
	 */
	public static void sendDeviceID(){

		Map<String, Object> properties = new HashMap<String, Object>();
		// Concatenating with an empty string stores the text "null" when no device ID has been
		// registered.
		properties.put("deviceID", "" + Messaging.DEVICE_ID);
		Log.i("DeviceID", ""+ Messaging.DEVICE_ID);
		// Needs a logged-in user, since the properties are written onto CurrentUser. The outcome
		// of the save is ignored.
		BackendlessUser me = Backendless.UserService.CurrentUser();

		me.putProperties(properties);
		Backendless.Data.of( BackendlessUser.class ).save( me , new AsyncCallback<BackendlessUser>()
		{
			@Override
			public void handleResponse( BackendlessUser user )
			{

			}

			@Override
			public void handleFault( BackendlessFault fault )
			{

			}
		});

	}

	/**
	 * Retrieve current user
	 * @param callback
	 */
	public static void getCurrentUser(final BackendlessUserReadyCallback callback){

		String userToken = Backendless.UserService.loggedInUser();
		// With no stored token, neither isReady nor onError is called, and the caller gets no
		// reply.
		if (userToken != null && !userToken.equals("")) {
			Backendless.UserService.findById(userToken, new AsyncCallback<BackendlessUser>() {

				@Override
				public void handleResponse( BackendlessUser user )
				{
					// The loaded user is cached so later CurrentUser calls return it without
					// another lookup.
					Backendless.UserService.setCurrentUser( user );
					if(callback != null) callback.isReady(user);
				}

				@Override
				public void handleFault( BackendlessFault fault )
				{
					if(callback != null) callback.onError(""+fault.getMessage());
				}

			});
		}
	}

	/**
	 * Instantiate current user if not yet *
	 * @param callback
	 */
	public static void instantiateCurrentUser(final BackendlessUserReadyCallback callback){

		// Uses the cached user when there is one. Otherwise it loads the user through the stored
		// token, so callback must be non-null on both paths.
		if(Backendless.UserService.CurrentUser() != null) callback.isReady(Backendless.UserService.CurrentUser());
		else getCurrentUser(new BackendlessUserReadyCallback() {
			@Override
			public void isReady(BackendlessUser user) {
				callback.isReady(user);
			}

			@Override
			public void onError(String error) {
				callback.onError("" + error);
			}
		});
	}

	/**
	 * Register a new user
	 * register as seller if listed
	 * @param name
	 * @param email
	 * @param password
	 * @param location
	 * @param seller
	 * @param age
	 * @param callback
	 */
	public static void registerNewUser(final String name,
									   String email, String password, Double[] location, boolean seller,
									   Integer age, final BackendlessRegisterCallback callback){

		BackendlessUser user = new BackendlessUser();
		user.setProperty("email", email);
		user.setPassword(password);
		user.setProperty("name", name);

		// A location is stored only for sellers, as latitude at index 0 and longitude at index 1.
		// Both indexes must be filled.
		if(seller && location!=null){
			GeoPoint geopoint = new GeoPoint( location[0], location[1] );
			user.setProperty( "Location", geopoint );
		}

		user.setProperty("seller", seller);
		// The age the user typed, which signUp has already checked to be 18 or more.
		user.setProperty("age", age);

		Backendless.UserService.register( user, new AsyncCallback<BackendlessUser>()
		{
			@Override
			public void handleResponse( BackendlessUser registeredUser )
			{
				if(callback != null) callback.onSuccess(registeredUser);
			}

			@Override
			public void handleFault( BackendlessFault fault )
			{
				if(callback != null) callback.onError(fault);
			}
		});

	}

	/**
	 * Logout
	 * @param callback
	 */
	public static void logout(final BackendlessLogoutCallback callback){
		Backendless.UserService.logout( new AsyncCallback<Void>()
		{
			@Override
			public void handleResponse( Void response )
			{
				if(callback != null) callback.onLoggedOut();
			}

			@Override
			public void handleFault( BackendlessFault fault )
			{
				if(callback != null) callback.onError(fault);
			}
		});
	}

	/**
	 * Login a user
	 * @param login
	 * @param password
	 * @param callback
	 */
	public static void loginUser(String login, String password,
			final BackendlessLoginCallback callback, boolean stayLoggedIn) {

		Backendless.UserService.login(login, password, new AsyncCallback<BackendlessUser>() {
			@Override
			public void handleResponse(BackendlessUser user) {
				// The device ID is sent only after a login succeeds, because sendDeviceID reads
				// the current user that login has just set.
				sendDeviceID();
				if(callback != null) callback.onSuccess(user);
			}

			@Override
			public void handleFault(BackendlessFault fault) {
				if(callback != null) callback.onError(fault);
			}
		}, stayLoggedIn);
	}

	/**
	 * Check if a user is logged
	 */
	public static boolean isUserLoggedIn() {

		if (Backendless.UserService.CurrentUser() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get the stored user token
	 * @return
	 */
	public static String getUserToken() {
		// Returns whatever token the storage holds, which may be null when nobody is logged in.
		return UserTokenStorageFactory.instance().getStorage().get();
	}

	/**
	 * Fetch the list of sellers.
	 * @param callback
	 */
	public static void getGirlsList(final BackendlessGirlsListCallback callback) {

		BackendlessDataQuery query = new BackendlessDataQuery();
		String whereClause = "seller = True";
		query.setWhereClause(whereClause);

		Backendless.Data.of(BackendlessUser.class).find(query,
				new AsyncCallback<BackendlessCollection<BackendlessUser>>() {

					@Override
					public void handleResponse(
							BackendlessCollection<BackendlessUser> users) {
						ArrayList<Object[]> results = new ArrayList<Object[]>();

						List<BackendlessUser> currentPage = users
								.getCurrentPage();
						for (BackendlessUser user : currentPage) {

							Object[] girl = new Object[2];
							// Assumes every seller has a name property.
							String girlName = user.getProperty("name")
									.toString();
							// Both entries stay null when a seller has no Location, so readers
							// must check each element.
							Double[] location = new Double[2];
							GeoPoint geoPoint = (GeoPoint) user
									.getProperty("Location");
							if (geoPoint != null) {
								location[0] = geoPoint.getLatitude();
								location[1] = geoPoint.getLongitude();
							}

							girl[0] = girlName;
							girl[1] = location;

							results.add(girl);
						}
						// collect items on next page
						// A non-empty page requests the next page with this same callback, so
						// handleResponse runs once per page and onListReady gets each page's
						// sellers as a separate list. An empty page stops the chain, and its empty
						// list is still delivered.
						if (currentPage.size() > 0)
							users.nextPage(this);

						if(callback != null) callback.onListReady(results);

					}

					@Override
					public void handleFault(BackendlessFault fault) {
						if(callback != null) callback.onError(fault);
					}

				});

	}

	/**
	 * Fetch chat messages
	 * @param lastDate
	 * @param sender
	 * @param recipient
	 * @param callback
	 */
	public static void getMyLastMessages(final Date lastDate, String sender,
			String recipient, final MessagesListCallback callback) {

		BackendlessDataQuery query = new BackendlessDataQuery();
		String safeSender = escapeWhereValue(sender);
		String safeRecipient = escapeWhereValue(recipient);
		// Both names go into both IN lists, so messages in either direction between the two users
		// match. Only messages since lastDate are asked for; the bound is inclusive, so a message
		// stamped exactly at lastDate is returned again.
		String whereClause = "(sender IN('" + safeSender + "','" + safeRecipient
				+ "') ) AND (recipient IN('" + safeSender + "','" + safeRecipient
				+ "')) AND (created >= '" + getSimpleDateFormat(lastDate) + "')";
		query.setWhereClause(whereClause);

		Backendless.Persistence.of("ChatMessages").find(query,
				new AsyncCallback<BackendlessCollection<Map>>() {
					@Override
					public void handleFault(BackendlessFault fault) {
						if(callback != null) callback.onError(fault);
					}

					@Override
					public void handleResponse(
							BackendlessCollection<Map> messages) {

						ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
						Date lastDate = null;

						List<Map> data = messages.getData();
						for (Map m : data) {
							Map<String, Object> msg = new HashMap<String, Object>();
							msg.put("sender", m.get("sender"));
							msg.put("recipient", m.get("recipient"));
							msg.put("msgBody", m.get("msgBody"));
							msg.put("createdAt", m.get("created"));

							// Ends as the created value of the last row in response order, or null
							// when no rows match. Callers get it together with the list.
							lastDate = (Date) m.get("created");

							results.add(msg);
						}

						if(callback != null) callback.onListReady(results, lastDate);

					}
				});

	}

	/**
	 * Fetch ALL the chat messages between 2 users.
	 * @param sender
	 * @param recipient
	 * @param listener
	 */
	public static void getMyAllMessages(String sender, String recipient,
			final MessagesListCallback listener) {

		BackendlessDataQuery query = new BackendlessDataQuery();
		String safeSender = escapeWhereValue(sender);
		String safeRecipient = escapeWhereValue(recipient);
		String whereClause = "(sender IN('" + safeSender + "','" + safeRecipient
				+ "') ) AND (recipient IN('" + safeSender + "','" + safeRecipient
				+ "')) ";
		query.setWhereClause(whereClause);

		QueryOptions options = new QueryOptions();
		// The list is attached to the options before it is filled, so the sort entry added next is
		// the one the query uses.
		List<String> sortby = new ArrayList<>();
		options.setSortBy(sortby);
		sortby.add("created ASC");
		query.setQueryOptions(options);

		Backendless.Persistence.of("ChatMessages").find(query,
				new AsyncCallback<BackendlessCollection<Map>>() {
					@Override
					public void handleFault(BackendlessFault fault) {
						if(listener!=null) listener.onError(fault);
					}

					@Override
					public void handleResponse(
							BackendlessCollection<Map> messages) {

						ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
						Date lastDate = null;

						// Rows come from the current page only, sorted by created ascending, so on
						// each page the last row carries the newest date.
						List<Map> data = messages.getCurrentPage();

						// The next page is requested before this page is handled, so every page,
						// plus a final empty one, reaches onListReady as a separate list. lastDate
						// is the created value of the last row on that page only.
						if (data.size() > 0)
							messages.nextPage(this);

						Log.d("message", "= = = = = = = = = = =");
						for (Map m : data) {
							Map<String, Object> msg = new HashMap<String, Object>();
							msg.put("sender", m.get("sender"));
							msg.put("recipient", m.get("recipient"));
							msg.put("msgBody", m.get("msgBody"));
							msg.put("createdAt", m.get("created"));

							lastDate = (Date) m.get("created");

							results.add(msg);

							Log.d("message", "" + msg);
						}

						Log.d("message", "= = = = = = = = = = =");

						if(listener!=null) listener.onListReady(results, lastDate);

					}
				});

	}

	/**
	 * Send message from a user to a recipient.
	 * @param sender
	 * @param recipient
	 * @param messageBody
	 * @param listener
	 */
	public static void sendMessage(String sender, String recipient,
			String messageBody, final MessageSentCallback listener) {
		final Map<String, Object> msgMap = new HashMap<String, Object>();

		msgMap.put("sender", sender);
		msgMap.put("recipient", recipient);
		msgMap.put("msgBody", messageBody);

		try {
			// save here is the blocking overload, so it runs off the caller's thread. onSent is
			// called on this worker thread, and only after save returns without throwing; a
			// failed save goes to onFault instead.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Backendless.Persistence.of("ChatMessages").save(msgMap);
					} catch (Exception exc) {
						if (listener != null)
							listener.onFault(exc);
						return;
					}
					if (listener != null)
						listener.onSent();
				}
			});
			t.start();
		} catch (Exception exc) {
			Log.e("BackendlessUtils", "Strange error: " + exc);
		}

	}

    // Utils

	public static String getSimpleDateFormat(Date date) {
		// A new formatter on each call, in month/day/year 24-hour form and the device's default
		// time zone. Example: 3 Feb 2021 14:05:09 gives 02/03/2021 14:05:09.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted where-clause literal.
	 */
	private static String escapeWhereValue(String value) {
		// Keeps null as null. Example: O'Neil becomes O''Neil, which stays one literal inside the
		// single-quoted where clause.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Load a picked image as a bitmap
	 * @param data
	 * @return
	 */
	public static Bitmap getSelectedPicture(Uri data, Context context) {
		String[] filePathCol = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(data, filePathCol,
				null, null, null);
		// The file path read from the DATA column is decoded directly, and the result is null if
		// decoding fails, or if there is no cursor or no file path.
		if (cursor == null)
			return null;
		String filePath = null;
		try {
			int colIndex = cursor.getColumnIndex(filePathCol[0]);
			if (cursor.moveToFirst() && colIndex >= 0)
				filePath = cursor.getString(colIndex);
		} finally {
			cursor.close();
		}

		return filePath == null ? null : BitmapFactory.decodeFile(filePath);
	}

	public static void getConnectionsList(final String username, final ConnectionsListCallback callback){

		String safeUsername = escapeWhereValue(username);
		String whereClause = "sender = '"+safeUsername+"' OR recipient = '"+safeUsername+"'";
		BackendlessDataQuery query = new BackendlessDataQuery();
		query.setWhereClause(whereClause);

		Backendless.Persistence.of("ChatMessages").find(query,
				new AsyncCallback<BackendlessCollection<Map>>() {
					// Filled page by page; the names on later pages count as well.
					ArrayList<String> resultList = new ArrayList<>();

					@Override
					public void handleFault(BackendlessFault fault) {
						if(callback != null) callback.onError(fault);
					}

					@Override
					public void handleResponse(
							BackendlessCollection<Map> messages) {

						List<Map> data = messages.getData();
						for(Map map : data){
							//create a string list of all unique names involved in conversations with the user
							String sender = map.get("sender").toString();
							String recipient = map.get("recipient").toString();

							// Adds each other party once and leaves out the user themself. Order
							// follows the first time a name appears in the returned rows. contains
							// makes this quadratic in the number of names.
							if(!resultList.contains(sender) && !sender.equals(username)) resultList.add(sender);
							if(!resultList.contains(recipient) && !recipient.equals(username)) resultList.add(recipient);

						}

						// A non-empty page asks for the next one; the list goes out once, after
						// the empty page that ends them.
						if (data.size() > 0) {
							messages.nextPage(this);
							return;
						}

						if(callback != null) callback.onListReady(resultList);

					}
				});


	}

	public static void editCurrentUser(final Map<String, Object> properties, final BackendlessEditCallback callback){
		getCurrentUser(new BackendlessUserReadyCallback() {
			@Override
			public void isReady(BackendlessUser user) {
				//update user in the datastore
				user.putProperties(properties);
				Backendless.Data.of( BackendlessUser.class ).save( user , new AsyncCallback<BackendlessUser>()
				{
					@Override
					public void handleResponse( BackendlessUser user )
					{
						if(callback!=null) callback.onSuccess();
					}

					@Override
					public void handleFault( BackendlessFault fault )
					{
						if(callback!=null) callback.onFault(fault);
					}
				});

			}
			// Errors while loading the user go to the callback as a fault.
			@Override public void onError(String error) {
				if(callback!=null) callback.onFault(new BackendlessFault(error));
			}
		});

	}

	/**
	 * Retrieve the device ID of a user to send Push Notifications
	 * @param username
	 * @param callback
	 */
	public static void getDeviceIDOfUser(String username, final BackendlessDeviceIDCallback callback){

		BackendlessDataQuery q = new BackendlessDataQuery();
		q.setWhereClause("name = '"+escapeWhereValue(username)+"'");

		Backendless.Data.of(BackendlessUser.class).find(q, new AsyncCallback<BackendlessCollection<BackendlessUser>>() {
			@Override
			public void handleFault(BackendlessFault fault) {
				if(callback!=null) callback.onError(fault);
			}

			@Override
			public void handleResponse(BackendlessCollection<BackendlessUser> response) {
				List<BackendlessUser> l = response.getData();
				Iterator<BackendlessUser> iterator = l.iterator();
				if(iterator.hasNext()){
					BackendlessUser user = iterator.next();
					// Uses only the first user whose name matches. With no match, no callback runs
					// at all. The user's deviceID must be set, or toString fails.
					String deviceID = user.getProperty("deviceID").toString();

					if(callback!=null) callback.onDeviceIDLoaded(deviceID);
				}

			}
		});

	}

	/**
	 * Send a Push Notification to a user
	 */
	public static class Push{

		/**
		 * Publish a push notification to a single device on the default channel.
		 * @param deviceID
		 * @param senderName
		 * @param tickerText
		 * @param contentTitle
		 * @param contentText
		 * @param message
		 */
		public static void sendPushNotification(final String deviceID, final String senderName, final String tickerText,
				final String contentTitle, final String contentText,
				final Object message) {

			final DeliveryOptions deliveryOptions = new DeliveryOptions();
			// Targets exactly one device, the one whose ID was given. Publishing blocks, so it
			// runs on a new thread.
			deliveryOptions.addPushSinglecast(deviceID);

			final PublishOptions publishOptions = new PublishOptions();
			publishOptions.putHeader("android-ticker-text", tickerText);
			publishOptions.putHeader("android-content-title", contentTitle);
			publishOptions.putHeader("android-content-text", contentText);
			publishOptions.putHeader("senderName", senderName);

			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Any exception from publish is only logged, and the caller is not told.
						Backendless.Messaging.publish( "default", message, publishOptions, deliveryOptions );
					}
					catch( Exception e )
					{
						Log.w("Push", "ClassCastError: "+e);
					}
				}
			});
			t.start();
		}

	}


	// Image Loader

	public static void downloadPhotos(final ArrayList<String> links, final BackendlessPhotosReadyCallback callback){

		ArrayList<Bitmap> downloadedPhotos = new ArrayList<>();

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread. Results keep the order of links, and a link that
				// fails with IOException leaves null in its slot, so both lists stay
				// index-aligned.
				for(String link: links){
					try {

						// process image
						Bitmap bmp = getBitmapFromURL(link);
						// The cut-out bitmap replaces the downloaded one, so only the circular
						// version is kept.
						bmp = BitmapUtils.getCircularBitmap(bmp);
						downloadedPhotos.add(bmp);

					} catch (IOException e) {
						downloadedPhotos.add(null);
						e.printStackTrace();
					}

				}
				// Called on the worker thread, not the UI thread, once after all links are tried.
				// An empty links list gives an empty list.
				if(callback != null) callback.onPhotosReady(downloadedPhotos);
			}
		};

		Thread t = new Thread(r);
		t.start();

	}

	public static Bitmap getBitmapFromURL(String src) throws IOException {
		URL url = new URL(src);
		// decodeStream returns null when the data is not a decodable image. The connection stream
		// is closed once it is read.
		try (InputStream stream = url.openConnection().getInputStream()) {
			return BitmapFactory.decodeStream(stream);
		}
	}


	// ----------------------------------------------------
	//  Photo Upload
	// ----------------------------------------------------

	/**
	 * Upload an image under the given remote name and path.
	 * @param bitmap
	 * @param compressFormat
	 * @param quality
	 * @param imageAltText
	 * @param profilePicturesPath
	 * @param asyncCallback
	 */
	public static void uploadPhoto(final Bitmap bitmap,
								   final Bitmap.CompressFormat compressFormat, final int quality,
								   final String imageAltText, String profilePicturesPath,
								   AsyncCallback<BackendlessFile> asyncCallback) {

		// The true argument lets an existing file with the same name and path be overwritten.
		Backendless.Files.Android.upload(bitmap, compressFormat, quality,
				imageAltText, profilePicturesPath, true, asyncCallback);

	}

	/**
	 * Remove photo properties from the current user and save the user
	 * @param photosToRemove
	 * @param callback
	 */
	public static void removePhotos(ArrayList<String> photosToRemove, final BackendlessPhotosRemovedCallback callback){
		BackendlessUser me = Backendless.UserService.CurrentUser();

		// Each key is set to null rather than dropped: an update changes only the properties it is
		// sent, so a dropped key would keep its value on the server. One save at the end sends them.
		for(String key : photosToRemove){
			me.setProperty(key, null);
		}

		Backendless.Data.of( BackendlessUser.class ).save( me , new AsyncCallback<BackendlessUser>()
		{
			@Override
			public void handleResponse( BackendlessUser user )
			{
				if(callback!=null) callback.onSuccess();
			}

			@Override
			public void handleFault( BackendlessFault fault )
			{
				if(callback!=null) callback.onFail(fault);
			}
		});
	}

	public static void getUserProfileInfo(String userID, final BackendlessUserDataCallback callback){
		BackendlessDataQuery q = new BackendlessDataQuery();
		q.setWhereClause("name = '"+escapeWhereValue(userID)+"'");

		Backendless.Data.of(BackendlessUser.class).find(q, new AsyncCallback<BackendlessCollection<BackendlessUser>>() {
			@Override
			public void handleFault(BackendlessFault fault) {
				if(callback!=null) callback.onError(fault);
			}

			@Override
			public void handleResponse(BackendlessCollection<BackendlessUser> response) {
				Map<String, Object> data = new HashMap<>();
				List<BackendlessUser> l = response.getData();
				Iterator<BackendlessUser> iterator = l.iterator();
				// Hands over the first matching user's property map. With no match, nothing is
				// reported.
				if(iterator.hasNext()){
					BackendlessUser user = iterator.next();
					data = user.getProperties();
					if(callback!=null) callback.onDataReady(data);
				}

			}
		});
	}

}
