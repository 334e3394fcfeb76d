/*
 * Holds an ordered list of bitmap slots and a cursor for paging through them, where a null slot
 * marks a removed photo. next() and previous() move the cursor by one within bounds and return the
 * photo there. They return the placeholder image, or null, when the slot is empty or the cursor
 * can't move. getPhotosListToRemove names each null slot "picture" plus its one-based position.
 */
package eu.dalmeto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.dalmeto.fmg.R;

import java.util.ArrayList;

public class PhotoAlbum {

	private ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
	/**
	 * Starts at 0 even before any photo is added; selectedPhoto stays null until next() or
	 * previous() moves the cursor.
	 */
	private int selectedPhotoIndex = 0;
	private boolean showEmptyImage = false;
	private Bitmap emptyImg;
	private Bitmap selectedPhoto;
	private ArrayList<String> photosToRemove = new ArrayList<String>();

	public PhotoAlbum(Context act, boolean showEmptyImage) {

		emptyImg = BitmapFactory.decodeResource(act.getResources(),
				R.drawable.pick_image);
		this.showEmptyImage = showEmptyImage;
	}

	public ArrayList<Bitmap> getAllPhotos() {
		return photos;
	}
	
	public ArrayList<String> getPhotosListToRemove()
	{
		// The same list object is cleared and refilled on each call, so a list returned earlier
		// changes too.
		photosToRemove.clear();
		for(int i=0;i<photos.size();i++)
		if(photos.get(i)==null)
		photosToRemove.add("picture"+(i+1));
		
		return photosToRemove;
	}
	

	public void addPhotos(ArrayList<Bitmap> photosArray) {
		photos.addAll(photosArray);
	}
	
	public void addPhoto(Bitmap photo)
	{
		photos.add(photo);
	}

	public int getCurrentPhotoIndex() {
		return selectedPhotoIndex;
	}

	public Bitmap next() {
		Bitmap result = null;
		// With three photos and the cursor at 2, size-1 is 2, so the cursor stays where it is. On
		// an empty album size-1 is -1, giving the same result.
		if (selectedPhotoIndex < (photos.size() - 1)) {

			selectedPhotoIndex++;

			selectedPhoto = getPhotoAtIndex(selectedPhotoIndex);
			if (selectedPhoto != null)
				result = selectedPhoto;
			else {

				if (showEmptyImage)
					result = emptyImg;
				else
					result = null;
			}
		} else {

			if (showEmptyImage)
				result = emptyImg;
			else
				result = null;
		}

		return result;

	}

	public Bitmap previous() {
		Bitmap result = null;
		if (selectedPhotoIndex > 0) {
			selectedPhotoIndex--;
			selectedPhoto = getPhotoAtIndex(selectedPhotoIndex);
			if (selectedPhoto != null)
				result = selectedPhoto;
			else {

				if (showEmptyImage)
					result = emptyImg;
				else
					result = null;
			}

		} else {

			if (showEmptyImage)
				result = emptyImg;
			else
				result = null;
		}

		return result;
	}

	public Bitmap getPhotoAtIndex(int index) {
		Bitmap result = null;
		// Only the upper bound is checked; a negative index reaches ArrayList.get, which throws.
		if (index < photos.size()) {
			result = photos.get(index);
		}

		return result;
	}

	public Bitmap getSelectedPhoto() {

		return selectedPhoto;
	}

	public Bitmap getFirstPhoto() {

		return (photos.size() > 0 ? photos.get(0) : null);
	}

	public int getPhotosCount() {

		return photos.size();
	}

	public boolean isFirst() {

		return selectedPhotoIndex == 0;
	}

	public Bitmap getEmptyImage() {
		return emptyImg;
	}

	public void replacePhotoAtIndex(int index, Bitmap photo) {

		// An index past the end appends instead, so replacing at 5 in a three-slot album puts the
		// photo at 3.
		if (index < photos.size()) {
			photos.set(index, photo);

		}
		 else
		 addPhoto(photo);
	}
	
	
	public void removePhotoAtIndex(int index)
	{
		// Removal leaves a null slot, so later indices and the count do not shift.
		replacePhotoAtIndex(index, null);
		
	}

}
