/*
 * Lets the user browse, replace, clear and save up to four profile photos held in a PhotoAlbum.
 * onCreate shows a progress dialog and initialises FindMyGirlAPI. initUI then wires the buttons,
 * creates the album and calls loadPhotos, whose callback fills the album, shows the first photo
 * and dismisses the dialog. The 1-based currentPhotoIndex moves in step with album.next and
 * album.previous, and every edit goes to slot currentPhotoIndex - 1. A long press either clears
 * that slot or opens the gallery, whose result comes back under request code 1; the save button
 * sends all photos and the removal list to the API.
 */
package eu.dalmeto.fmg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.MyPhotosCallback;
import eu.dalmeto.FindMyGirlAPI.OnPhotosSaveCallback;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.BitmapUtils;
import eu.dalmeto.utils.ImageUtils;
import eu.dalmeto.utils.PhotoAlbum;
import eu.dalmeto.utils.ShowProgressDialog;

import java.util.ArrayList;

public class MyPhotosActivity extends Activity {

	Button btnSave;
	ImageView imgPhoto;
	ImageButton btnNext;
	ImageButton btnPrev;
	TextView txtOrder;
	/**
	 * 1-based position of the shown slot, kept between 1 and 4 by showNext and showPrevious; album
	 * calls subtract one, so the second slot is album index 1.
	 */
	int currentPhotoIndex = 1;
	/**
	 * Shared by the loading and the saving progress indicator; each save click replaces it, and
	 * the callbacks check it for null before dismissing.
	 */
	private ShowProgressDialog dlg;

	/**
	 * Holds the list last delivered by getMyPhotos, which is then handed to album.addPhotos.
	 */
	private ArrayList<Bitmap> photosFromService = new ArrayList<Bitmap>();
	private PhotoAlbum album;

	private void initUI() {
		btnSave = (Button) findViewById(R.id.btnSave);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		txtOrder = (TextView) findViewById(R.id.txtOrder);

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg = new ShowProgressDialog();
				dlg.showProgressIndicator(MyPhotosActivity.this,
						"Please, wait...", "Saving", false);

				Log.i("======", "=================");
				ArrayList<Bitmap> photos = album.getAllPhotos();
				for (Bitmap photo : photos) {
					Log.i("photo_", "" + photo);
				}
				Log.i("======", "=================");

				// The callback is set before savePhotos is called, so the outcome of this save
				// reaches it; both success and failure dismiss the dialog and show a toast.
				FindMyGirlAPI.setOnPhotosSaveCallback(new OnPhotosSaveCallback() {

					@Override
					public void onSuccess() {

						if (dlg != null)
							dlg.dismissProgressIndicator();

						Toast.makeText(getApplicationContext(),
								"Photos saved successfully.", Toast.LENGTH_SHORT)
								.show();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (dlg != null)
									dlg.dismissProgressIndicator();
							}
						});
					}

					@Override
					public void onFail(String message) {
						if (dlg != null)
							dlg.dismissProgressIndicator();

						Toast.makeText(getApplicationContext(),
								"Error: " + message, Toast.LENGTH_LONG).show();
					}
				});

				FindMyGirlAPI.savePhotos(album.getAllPhotos());
				// Emptied slots are removed from the profile as well.
				FindMyGirlAPI.removePhotos(album.getPhotosListToRemove());
			}
		});

		imgPhoto.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// The item position picks the action: 0 clears the current slot and shows the
				// placeholder, 1 opens the gallery with request code 1, which onActivityResult
				// checks.
				String[] items = { "Remove photo", "Select photo from gallery" };
			    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			      public void onClick(DialogInterface dialog, int which) {
			    	  Log.i("which", ""+which);
			        if (which == 1)
			        	startPhotoSelector(1);
			        else if(which == 0) {
			        	imgPhoto.setImageResource(R.drawable.pick_image);
			        	// Converts to the album's 0-based slot, so while "2 of 4" is shown the
			        	// photo at index 1 is removed.
			        	album.removePhotoAtIndex(currentPhotoIndex - 1);
			        }
			      }
			    };

			    showDialogList(items, MyPhotosActivity.this, listener);
				
						
		 		return false;
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNext();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrevious();
			}
		});

		// The album must exist before loadPhotos runs, because its callback adds the fetched
		// photos to it and reads the first one.
		album = new PhotoAlbum(MyPhotosActivity.this, true);

		loadPhotos();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);

		// This loading indicator stays up until loadPhotos reports either photos or an error.
		dlg = new ShowProgressDialog();
		dlg.showProgressIndicator(this, "Please, wait...", "Loading photos",
				false);
		// The API is initialised with this activity before initUI starts the photo request.
		FindMyGirlAPI.initAPI(this);

		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_photos, menu);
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
	
	private void showDialogList(String[] items, Context context, DialogInterface.OnClickListener listener) {
		
	    AlertDialog.Builder alb = new AlertDialog.Builder(context);
	    alb.setTitle(null);
	    alb.setItems(items, listener);
	    // Create your dialog and show it
	    alb.create().show();
	    
	  }
	

	protected Bitmap getSelectedPicture(Uri uri) {
		// Null when the URI gives no cursor or no file path.
		return BackendlessUtils.getSelectedPicture(uri, this);
	}

	/**
	 * Opens a chooser for any openable image content; the picked item comes back to
	 * onActivityResult with the given request code.
	 */
	public void startPhotoSelector(int requestCode) {

		Intent imagePicker = new Intent();
		imagePicker.setType("image/*");
		imagePicker.setAction(Intent.ACTION_GET_CONTENT);
        imagePicker.addCategory(Intent.CATEGORY_OPENABLE);

		startActivityForResult(
				Intent.createChooser(imagePicker, "Select image"), requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.d("onActivityResult", "Data: " + data);

		// Only the gallery pick started from the long-press menu is handled; a cancelled pick
		// leaves the slot as it was.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {

				Uri imgUri = data.getData();
				Log.i("imgUri", ""+imgUri);
				Bitmap bmp = getSelectedPicture(imgUri);
				// The bitmap is scaled before storing. When no picture could be read, the slot
				// keeps what it had.
				bmp = BitmapUtils.scaleBitmap(bmp);
				if (bmp == null)
					return;
						
				Log.i("Replace", "picture"+currentPhotoIndex);
				album.replacePhotoAtIndex(currentPhotoIndex - 1, bmp);
						
				showPhoto(bmp);
					
			}
		}

	}

	public void loadPhotos() {
		FindMyGirlAPI.getMyPhotos(new MyPhotosCallback() {

			@Override
			public void onPhotosReady(ArrayList<Bitmap> list) {
				photosFromService = list;

				Log.i("", "=====================");
				Log.i("photosFromService", "Count -> "+list.size());
				for (int i = 0; i < photosFromService.size(); i++)
					Log.i("photosFromService", ""
							+ photosFromService.get(i));
				Log.i("", "=====================");

				album.addPhotos(photosFromService);

				// The order text, image and dialog are changed through runOnUiThread, whatever
				// thread delivers the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showPhotoOrder();
						showPhoto(album.getFirstPhoto());
						if (dlg != null)
							dlg.dismissProgressIndicator();
					}
				});
			}

			@Override
			public void onError(final Object error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dlg != null)
							dlg.dismissProgressIndicator();
						Toast.makeText(getApplicationContext(), "Error: " + error, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * A null bitmap shows the pick_image placeholder instead, so the slot still has an image to
	 * long-press.
	 */
	private void showPhoto(Bitmap bmp) {
		if (bmp != null) {
			ImageUtils.ImageViewAnimatedChange(MyPhotosActivity.this, imgPhoto,
					bmp);
		} else {
			ImageUtils.ImageViewAnimatedChange(MyPhotosActivity.this, imgPhoto,
					ImageUtils.getBitmapFromResource(R.drawable.pick_image, MyPhotosActivity.this));
		}
	}

	/**
	 * Moves back only from slot 2 or higher; at "1 of 4" nothing happens. The album steps first
	 * and the index follows, so the second showPhotoOrder call shows the new number, e.g. 3
	 * becomes "2 of 4".
	 */
	private void showPrevious() {
		if (currentPhotoIndex > 1) {
			showPhoto(album.previous());
			showPhotoOrder();

			currentPhotoIndex--;

			Log.i("currentPhotoIndex", "" + currentPhotoIndex);
			showPhotoOrder();
		}
	}

	/**
	 * Mirrors showPrevious with an upper bound of four slots: from 3 it shows album.next() and
	 * reads "4 of 4", and from 4 it does nothing.
	 */
	private void showNext() {
		if (currentPhotoIndex < 4) {
			showPhoto(album.next());
			showPhotoOrder();

			currentPhotoIndex++;

			Log.i("currentPhotoIndex", "" + currentPhotoIndex);
			showPhotoOrder();
		}
	}

	/**
	 * The total is fixed at 4, matching the bound in showNext.
	 */
	private void showPhotoOrder() {
		txtOrder.setText(currentPhotoIndex + " of 4");
	}

}
