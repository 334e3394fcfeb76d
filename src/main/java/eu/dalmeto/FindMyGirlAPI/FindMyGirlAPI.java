/*
 * Static facade the app uses to reach the Backendless backend for accounts, profiles, photos and
 * chat, mostly by delegating to BackendlessUtils. Results come back asynchronously in one of two
 * ways: some methods take a callback argument, and the others report to listener fields set
 * beforehand through the set… methods. A listener field is read when the response arrives, so the
 * listener stored at that moment is the one called. Many methods read the current user's "name"
 * property, so they need a logged-in user. loginUser also needs initAPI or setCurrentContext to
 * have run first.
 */
package eu.dalmeto.FindMyGirlAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.BackendlessFile;
import com.backendless.geo.GeoPoint;

import eu.dalmeto.utils.Backendless.BackendlessUtils;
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
import eu.dalmeto.utils.Backendless.Callbacks.MessagesListCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FindMyGirlAPI {
	
	/**
	 * Shared context; the only use is loginUser's null check, which skips the login while it is
	 * unset.
	 */
	private static Context context;
	/**
	 * Chat timestamp kept for callers; this class only stores and returns it through
	 * setLastMsgDate and getLastMsgDate.
	 */
	private static Date lastMessageDate;
	
	/**
	 * Listener fields shared by every call of the matching method; a null listener makes that
	 * method's outcome silently dropped.
	 */
	static OnPhotosSaveCallback onPhotosSaveCallback;
	static SignUpCallback signupCallback;
	static PublicProfileCallback publicProfileCallback;
	private static CurrentUserProfileCallback currentUserCallback;
	private static LoginCallback loginCallback;
	private static OnGirlsCallback onGirlsCallback;
	private static OnPhotoRemoveCallback onPhotoRemoveCallback;
	private static EditSavedCallback editSavedCallback;
	private static LogoutCallback logoutCallback;
	
	
	public static boolean isUserLoggedIn(){
		return BackendlessUtils.isUserLoggedIn();
	}
	/**
	 * settert für den callback der für die onPhotosSaved interface
	 * implementiert ist.
	 * @param onPhotosSaveCallback
	 */
	public static void setOnPhotosSaveCallback (OnPhotosSaveCallback onPhotosSaveCallback){
		FindMyGirlAPI.onPhotosSaveCallback = onPhotosSaveCallback;
	}
	/**
	 * Like savePassword, without a callback.
	 */
	public static void setPassword (String newPassword){
		// Passing null makes savePassword discard both the success and the fault.
		savePassword(newPassword, null);
	}
	/**
	 * Sets the current user's password and saves the user; the outcome goes to callback.
	 */
	public static void savePassword (String password, final PasswordSaveCallback callback){
		// Sets the password on the object returned by CurrentUser, then writes that user through
		// Data.of(BackendlessUser.class).save.
		BackendlessUser user = Backendless.UserService.CurrentUser();
		user.setPassword(password);
		Backendless.Data.of(BackendlessUser.class).save(user, new AsyncCallback<BackendlessUser>() {

			@Override
			public void handleResponse(BackendlessUser response) {
				if (callback!=null){
					callback.onSuccess();
				}
			}

			@Override
			public void handleFault(BackendlessFault fault) {
				if (callback!=null){
					// String concatenation turns the fault into its toString text, or into "null"
					// if it is null.
					callback.onFail(""+fault);
				}
			}
		});
	}
		
	
	/**
	 * The age is unboxed for the comparison, so it must not be null. Signup succeeds only after
	 * both registration and the login that follows it succeed, and a failure in either step goes
	 * to onFail.
	 */
	public static void signUp(final String username, final String password,
			final String email, Integer age, boolean isSeller,
			Double[] location) {
		if (age >= 18) {
			BackendlessUtils.registerNewUser(username, email, password,
					location, isSeller, age, new BackendlessRegisterCallback() {

						@Override
						public void onSuccess(BackendlessUser user) {
							// Logging in with the same credentials right after registering means
							// signupCallback.onSuccess leaves the user logged in.
							BackendlessUtils.loginUser(username, password,
									new BackendlessLoginCallback() {

										@Override
										public void onSuccess(
												BackendlessUser user) {
											if (signupCallback != null) {
												signupCallback.onSuccess();
											}

										}

										@Override
										public void onError(BackendlessFault fault) {
											if (signupCallback != null) {
												signupCallback.onFail(""+fault);
											}
										}
									}, true);

						}

						@Override
						public void onError(BackendlessFault message) {
							if (signupCallback != null) {
								signupCallback.onFail(""+message);
							}
						}
					});
		} else {
			// For example, age 17 fails here with no backend call at all.
			if (signupCallback != null) {
				signupCallback
						.onFail("You are under 18. Please go away and uninstall this app!");
			}
		}

	}
	
	/**
	 * Storing the callback also starts the logout at once, and both outcomes go to the stored
	 * callback.
	 */
	public static void setLogoutCallback(LogoutCallback callback){
		logoutCallback=callback;
		BackendlessUtils.logout(new BackendlessLogoutCallback() {
			
			@Override
			public void onLoggedOut() {
				if (logoutCallback!=null){
					logoutCallback.onSuccess();
				}
			}
			
			@Override
			public void onError(BackendlessFault error) {
				if (logoutCallback!=null){
					logoutCallback.onFail(""+error);
				}
			}
		});
	}
	
	public static void setOnGirlsCallback (OnGirlsCallback callback){
		onGirlsCallback = callback;
	}
	
	public static void setOnPhotoRemoveCallback (OnPhotoRemoveCallback callback){
		onPhotoRemoveCallback = callback;
	}
		
	public static void setOnEditSavedCallback (EditSavedCallback callback){
		editSavedCallback = callback;
	}

	/**
	 * setter für das Context. Ohne Context führt loginUser nichts aus.
	 * Anwendung: initAPI(this);
	 */
	public static void initAPI(Context ctx){
		// Stores ctx as the shared context that loginUser checks.
		setCurrentContext(ctx);
	}
	/**
	 * Only a successful lookup reaches the callback, as onReady with the BackendlessUser; the
	 * error branch calls nothing.
	 */
	public static void getCurrentUser(final OnCurrentUserReadyCallback callback) {
		BackendlessUtils.getCurrentUser(new BackendlessUserReadyCallback() {
			
			@Override
			public void isReady(BackendlessUser arg) {
				if(callback!=null){
					callback.onReady(arg);
				}
				
			}
			
			@Override
			public void onError(String message) {
				
			}
		});
	}
	
	public static void setCurrentContext(Context ctx){
		context = ctx;
	}
	
	public static void setPublicProfileCallback (PublicProfileCallback publicProfileCallback){
		FindMyGirlAPI.publicProfileCallback=publicProfileCallback;
	}
	
	public static void setLoginCallback(LoginCallback loginCallback){
		FindMyGirlAPI.loginCallback=loginCallback;
	}
	
	public static void setSignUpCallback (SignUpCallback signUpCallback){
		FindMyGirlAPI.signupCallback = signUpCallback;
	}
	public static void setCurrentProfileCallback (CurrentUserProfileCallback callback){
		FindMyGirlAPI.currentUserCallback = callback;
	}
	
	
	/**
	 * With no context set, nothing is sent and no callback fires.
	 */
	public static void loginUser (String userName, String password){
		if (context!=null){
			BackendlessUtils.loginUser(userName, password, new BackendlessLoginCallback() {
				
				@Override
				public void onSuccess(BackendlessUser user) {
					if (loginCallback!=null){
						loginCallback.onSuccess();
					}
					
				}
				
				@Override
				public void onError(BackendlessFault fault) {
					if (loginCallback!=null){
						loginCallback.onFail(""+fault);
					}
					
				}
			}, true);
		}
	}
	
	/**
	 * Reads name, age, email, seller and Location from the current user and sends them to
	 * currentUserCallback. The casts require age to be an Integer and seller a Boolean.
	 */
	public static void getCurrentUserProfileData (){
		BackendlessUtils.getCurrentUser(new BackendlessUserReadyCallback() {
			
			@Override
			public void isReady(BackendlessUser user) {
				// Always two entries, latitude then longitude; both stay null when the user has no
				// Location. This differs from getGirlPublicInfo, which passes null instead of an
				// array.
				Double[]location = {null,null};
				String username = user.getProperty("name").toString();
				Integer age = (Integer) user.getProperty("age");
				String email = user.getEmail();
				Boolean seller = (Boolean) user.getProperty("seller");
				GeoPoint geoPoint = (GeoPoint) user.getProperty("Location");
				Log.i("FindMyGirlAPI_", ""+geoPoint);
				if (geoPoint!=null){
					location[0]=geoPoint.getLatitude();
					location[1]=geoPoint.getLongitude();
				}
				
				if (currentUserCallback!=null){
					currentUserCallback.onDataReady(username, age, email, seller, location);
				}
				
				
			}
			
			@Override
			public void onError(String message) {
				if (currentUserCallback!=null){
					currentUserCallback.onFail(message);
				}
			}
		});
	}
	
	/**
	 * Dies ist die Funktion die von der edit Aktivity anzusprechen ist.
	 * Sie schreibt die geänderten Daten des aktuellen Benutzers in das Backendless system.
	 * @param context: das context von wo die funktion ausgerufen wird
	 * @param email: die neue email des Nutzers als String, wird bei null nicht geändert
	 * @param seller: boolean-wert für die seller eigenschaft des nutzers
	 * @param age: das Alter das zu speichern ist, wird bei null nicht geändert
	 * @param geoPoint: die geopoint-koordinaten in einem Double-array, beispiel: new Double[]{0.000,0.000};
	 * 	wird bei null nicht geändert
	 * @param photos: die photos der photo-gridview der Aktivity (werden hier nicht gespeichert)
	*/
	public static void  saveProfileEdits(Context context, String email,
			boolean seller, Integer age,Double[]geoPoint,
			ArrayList<Uri> photos) {
		// Only the keys put here are sent, so a null email, age or geoPoint leaves that field
		// unchanged on the server.
		Map<String,Object> data = new HashMap<String,Object>();
		if (email!=null){
			data.put("email", email);
		}
		// Seller is a primitive boolean, so it is written on every save.
		data.put("seller", seller);
		if (age!=null){
			data.put("age", age);
		}
		if (geoPoint!=null){
			// The array must hold at least two entries: index 0 is used as latitude and index 1 as
			// longitude, matching the order getCurrentUserProfileData reports.
			GeoPoint gP = new GeoPoint (geoPoint[0], geoPoint[1]);
			data.put("Location", gP);
		}
		BackendlessUtils.editCurrentUser(data,new BackendlessEditCallback() {
			
			@Override
			public void onSuccess() {
				if (editSavedCallback!=null){
					editSavedCallback.onSuccess();
				}
				
			}
			
			@Override
			public void onFault(BackendlessFault fault) {
				if (editSavedCallback!=null){
					editSavedCallback.onError(""+fault);
				}
			}
		});
	}
	
	/**
	 * Forwards the list or the error text to onGirlsCallback; each list entry is an Object[]
	 * passed through unchanged.
	 */
	public static void getGirlsList (){
		BackendlessUtils.getGirlsList(new BackendlessGirlsListCallback() {
			
			@Override
			public void onListReady(ArrayList<Object[]> girlsList) {
				if (onGirlsCallback!=null){
					onGirlsCallback.OnGirlsListReady(girlsList);
				}
				
			}
			
			@Override
			public void onError(Object error) {
				if (onGirlsCallback!=null){
					onGirlsCallback.OnFail(error.toString());
				}
				
			}
		});
	}
	
	/**
	 * Loads the named user's record, then downloads the photos linked in picture1 to picture4.
	 * Only after that download finishes does publicProfileCallback receive the data.
	 */
	public static void getGirlPublicInfo (final String girlName){
		BackendlessUtils.getUserProfileInfo(girlName, new BackendlessUserDataCallback() {
			
			@Override
			public void onDataReady(Map<String, Object> data) {
				// This girlName is read from the loaded record and shadows the parameter.
				final String girlName = data.get("name").toString();
				final Integer age = (Integer) data.get("age");
				GeoPoint geoPoint = (GeoPoint) data.get("Location");
				// null when the profile has no Location yet.
				final Double[] location = geoPoint == null ? null : new Double[]{geoPoint.getLatitude(),geoPoint.getLongitude()};
				ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
				
				Object p1 = data.get("picture1");
				Object p2 = data.get("picture2");
				Object p3 = data.get("picture3");
				Object p4 = data.get("picture4");
				
				// Missing pictures are skipped rather than kept as gaps. For example, with only
				// picture1 and picture3 set, the list holds two links and the photo list has two
				// entries, unlike getMyPhotos.
				ArrayList<String> links = new ArrayList<String>();
				if (p1!=null){links.add(p1.toString());}
				if (p2!=null){links.add(p2.toString());}
				if (p3!=null){links.add(p3.toString());}
				if (p4!=null){links.add(p4.toString());}
				
				BackendlessUtils.downloadPhotos(links, new BackendlessPhotosReadyCallback() {
					
					@Override
					public void onPhotosReady(ArrayList<Bitmap> photos) {
						Log.i("donwloadedPhotos", ""+photos.size());
						if (publicProfileCallback!=null){
							publicProfileCallback.onPublicProfileDataReady(girlName, age, location, photos);
						}
						
					}
					
					@Override
					public void onError(Object error) {
						// Without its photos the profile is still shown.
						if (publicProfileCallback!=null){
							publicProfileCallback.onPublicProfileDataReady(girlName, age, location, new ArrayList<Bitmap>());
						}
					}
				});
				
			}
			
			@Override
			public void onError(Object error) {
				if (publicProfileCallback!=null){
					publicProfileCallback.onFail(""+error);
				}
			}
		});
			
		
		
	}
	
	/**
	 * Reads the cached current user's seller property synchronously and unboxes it to boolean.
	 */
	public static boolean amSeller(){
		return (boolean) Backendless.UserService.CurrentUser().getProperty("seller");
	}
	
	/**
	 * Downloads the current user's four pictures on a new thread. The result always has exactly
	 * four entries, for picture1 to picture4 in order, and null marks a picture that is unset or
	 * failed to download.
	 */
	public static void getMyPhotos(final MyPhotosCallback callback){
		// Filled only by the worker thread and handed to the callback once all four slots are
		// added.
		final ArrayList<Bitmap> photosArray = new ArrayList<Bitmap>();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Uses the locally cached current user, so links saved by savePhotos appear here
				// only once that cached object holds them.
				Map<String,Object> data = Backendless.UserService.CurrentUser().getProperties();
				Object p1 = data.get("picture1");
				Object p2 = data.get("picture2");
				Object p3 = data.get("picture3");
				Object p4 = data.get("picture4");
				
				if (p1!=null){
					try {
						photosArray.add(BackendlessUtils.getBitmapFromURL(p1.toString()));
					} catch (IOException e) {
						// A null entry keeps the slot, so each index still matches its picture
						// number.
						photosArray.add(null);
						e.printStackTrace();
					}
					
				}else
					photosArray.add(null);
				if (p2!=null){
					try {
						photosArray.add(BackendlessUtils.getBitmapFromURL(p2.toString()));
					} catch (IOException e) {
						e.printStackTrace();
						photosArray.add(null);
					}
					
				}else
					photosArray.add(null);
				if (p3!=null){
					try {
						photosArray.add(BackendlessUtils.getBitmapFromURL(p3.toString()));
					} catch (IOException e) {
						photosArray.add(null);
						e.printStackTrace();
					}
					
				}else
					photosArray.add(null);
				if (p4!=null){
					try {
						photosArray.add(BackendlessUtils.getBitmapFromURL(p4.toString()));
					} catch (IOException e) {
						photosArray.add(null);
						e.printStackTrace();
					}
					
				}else
					photosArray.add(null);
				
				// onPhotosReady runs on the worker thread, so a caller that updates views must
				// switch to the main thread.
				if(callback!=null){
					callback.onPhotosReady(photosArray);
				}
				
			}
		};
		
		new Thread(r).start();
		
		
	}
	
	/**
	 * Funktion um auf der seite des backendless-servers photos zu löschen.
	 * Die photoURLs aus photosList werden an BackendlessUtils übergeben.
	 * @param photosList
	 */
	public static void removePhotos(ArrayList<String> photosList){
		// Passes the photo URLs to BackendlessUtils and reports the outcome to
		// onPhotoRemoveCallback, turning the fail object into its toString text.
		BackendlessUtils.removePhotos(photosList, new BackendlessPhotosRemovedCallback() {
			
			@Override
			public void onSuccess() {
				if (onPhotoRemoveCallback!=null){
					onPhotoRemoveCallback.onSuccess();
				}
				
			}
			
			@Override
			public void onFail(Object message) {
				if (onPhotoRemoveCallback!=null){
					onPhotoRemoveCallback.onFail(message.toString());
				}
				
			}
		});
	}
	/**
	 * Each list position maps to one picture slot. Each non-null bitmap is uploaded and its URL
	 * saved on the user, so onPhotosSaveCallback fires once per uploaded photo and not once per
	 * call.
	 */
	public static void savePhotos(ArrayList<Bitmap> photos){
		for (int i=0;i<photos.size();i++){
			Bitmap photo = photos.get(i);
			// Index 0 becomes picture1; index 3 becomes picture4.
			final String pictureName= "picture"+(i+1);
			String username = Backendless.UserService.CurrentUser().getProperty("name").toString();
				// A null entry is skipped but still uses up its slot number. For example, the list
				// [null, bmp] uploads only picture2.
				if (photo!=null){
					
					// The photo is stored as PNG at quality 100 in the profilePics folder, named
					// username_pictureN, for example anna_picture2.
					BackendlessUtils.uploadPhoto(photo, Bitmap.CompressFormat.PNG, 100, username+"_"+pictureName, "profilePics", new AsyncCallback<BackendlessFile>() {

						@Override
						public void handleFault(BackendlessFault fault) {
							if (onPhotosSaveCallback!=null){
								onPhotosSaveCallback.onFail(""+fault);
							}
							
						}

						@Override
						public void handleResponse(BackendlessFile file) {
							final BackendlessUser currentUsr = Backendless.UserService.CurrentUser();
							// The uploaded file's URL becomes the user property for this slot,
							// which getMyPhotos and getGirlPublicInfo later read.
							currentUsr.setProperty(pictureName, file.getFileURL());
							
								
							// The user record is saved separately for each photo, so success means
							// both the upload and this save worked.
							Backendless.Data.of(BackendlessUser.class).save(currentUsr, new AsyncCallback<BackendlessUser>() {

								@Override
								public void handleFault(BackendlessFault fault) {
									if (onPhotosSaveCallback!=null){
										onPhotosSaveCallback.onFail("BackendlessUser save path error: "+fault);
									}
									
								}

								@Override
								public void handleResponse(
										BackendlessUser response) {
									if (onPhotosSaveCallback!=null){
										onPhotosSaveCallback.onSuccess();
									}
									
								}
							});
							
						}
					});
				}
		
		}
	}
	
	
	public static Date getLastMsgDate (){
		return lastMessageDate;
	}
	public static void setLastMsgDate (Date lastDate){
		lastMessageDate = lastDate;
	}
	
	//hole alle bisherigenn messages damit das chatting beginnen kann
	public static void getAllMessages(final String buddy, final ConversationCallback callback){
		// Loads the whole conversation between the current user and buddy and maps each raw record
		// to a Conversation. The record keys used are sender, recipient, msgBody and createdAt.
		final ArrayList<Conversation> values = new ArrayList<Conversation>();
		// The current user's "name" is sent as this side of the conversation.
		BackendlessUtils.getMyAllMessages(buddy, Backendless.UserService.CurrentUser().getProperty("name").toString(), new MessagesListCallback() {
			
			@Override
			public void onListReady(ArrayList<Map<String, Object>> msgList,Date lastDate) {
				
				for (Map<String,Object> rawMessage:msgList){
					Conversation conversation = new Conversation();
					String sender =rawMessage.get("sender").toString();
					String recipient =rawMessage.get("recipient").toString();
					String message =rawMessage.get("msgBody").toString();
					Date createdAt = (Date) rawMessage.get("createdAt");
					Log.d("FindMyGirlAPI", "Chat: "+rawMessage);
					conversation.setSender(sender);
					conversation.setRecipient(recipient);
					conversation.setMessage(message);
					conversation.setDate(createdAt);
					// Messages from buddy are INCOMING and all others are SENT, so SENDING and
					// FAILED never come from a load.
					if (sender.equals(buddy)){
						conversation.setStatus(Conversation.INCOMING);
					}else{
						conversation.setStatus(Conversation.SENT);
					}	
				values.add(conversation);
				}
				if (callback!=null){
					callback.OnAllMessagesLoaded(values);
				}
			}
			
			@Override
			public void onError(Object errorMessage) {
				if (callback!=null){
					callback.OnError(""+errorMessage);
				}
			}
		});
	}
	
	
	//aktualisiere die messages chat seit lastMsgDate
	public static void getMyLastMessages(Date lastMsgDate, String buddy, final ConversationCallback callback){
		final ArrayList<Conversation> values = new ArrayList<Conversation>();
		// Same mapping as getAllMessages, but limited by lastMsgDate and reported through
		// OnLastMessagesLoaded.
		BackendlessUtils.getMyLastMessages(lastMsgDate,buddy,Backendless.UserService.CurrentUser().getProperty("name").toString(), new MessagesListCallback() {
			
			@Override
			public void onListReady(ArrayList<Map<String, Object>> msgList,Date lastDate) {
			
				for (Map<String,Object> rawMessage:msgList){
					Conversation conversation = new Conversation();
					String sender =rawMessage.get("sender").toString();
					String recipient =rawMessage.get("recipient").toString();
					String message =rawMessage.get("msgBody").toString();
					Date createdAt = (Date) rawMessage.get("createdAt");
					conversation.setSender(sender);
					conversation.setRecipient(recipient);
					conversation.setMessage(message);
					conversation.setDate(createdAt);
					if (sender.equals(buddy)){
						conversation.setStatus(Conversation.INCOMING);
					}else{
						conversation.setStatus(Conversation.SENT);
					}	
				values.add(conversation);
				}
				if (callback!=null){
					callback.OnLastMessagesLoaded(values);
				}
			}
			
			@Override
			public void onError(Object errorMessage) {
				if (callback!=null){
					callback.OnError(""+errorMessage);
				}
			}
		});
	}
	
	
	public static void getChatConnections (final ChatConnectionsReadyCallback callback){
		// Looks up the connections of the current user's "name" and passes the list on unchanged,
		// or the error's toString text.
		BackendlessUtils.getConnectionsList(Backendless.UserService.CurrentUser().getProperty("name").toString(), new ConnectionsListCallback() {
			
			@Override
			public void onListReady(ArrayList<String> connectionsList) {
				if (callback!=null){
					callback.OnConnectionsListReady(connectionsList);
				}
				
			}
			
			@Override
			public void onError(Object errorMsg) {
				if (callback!=null){
					callback.onError(errorMsg.toString());
				}
				
			}
		});
	}
	
	
	

}
