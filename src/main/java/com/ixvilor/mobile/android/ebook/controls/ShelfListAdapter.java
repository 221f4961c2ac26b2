/*
 * Supplies shelf rows for publication items, padded with blank rows up to a minimum of 11, or 16
 * when the static tablet flag is set before construction. getView fills each real row with a title
 * truncated to a length that depends on screen size, plus the publisher, the writer and a cover.
 * It dims the cover of any item whose id is absent from publicationItemsOnDb, records that on the
 * item, and hides the download bar when no download is under way. The cover comes from an existing
 * local file when there is one, otherwise from the shared ImageLoader with a spinner shown in the
 * meantime. Three static flags (tablet, normal, small) are set from outside and shared by all
 * instances.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfListAdapter extends BaseAdapter {
	private Activity activity;

	public static int TAG_ITEM_ISEXIST_ONDB = 1;

	
	private LayoutInflater inflater = null;
	private static boolean isTablet = false;
	private static boolean isNormal = false;
	private static boolean isSmall = false;
	/**
	 * Static and raised to 16 by a tablet instance; the raised value persists for later instances.
	 */
	private static int minRowCount = 11;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public List<PublicationItem> publicationItemList;
	/**
	 * Ids of items counted as present in the database. getView needs this to be non-null and tests
	 * membership with Long values.
	 */
	public ArrayList<Long> publicationItemsOnDb;
	private DisplayImageOptions options;

	public ShelfListAdapter(Activity currentActivity, List<PublicationItem> items,
			ImageLoaderConfiguration configuration,
			DisplayImageOptions options,ArrayList<Long> publicationItemsOnDb
			) {
		activity = currentActivity;
		publicationItemList = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoader.getInstance().init(configuration);
		this.options = options;
		this.publicationItemsOnDb = publicationItemsOnDb;

        // setTablet must be called before construction for the larger minimum to apply.
        if(this.isTablet()){
            this.minRowCount = 16;
        }
	}

	/**
	 * Returns the larger of the minimum and the list size; for example, 3 items give 11 rows, 8 of
	 * them blank.
	 */
	public int getCount() {
		int count = this.minRowCount;

		if (this.publicationItemList != null && this.publicationItemList.size() >= count)
			count = this.publicationItemList.size();

		return count;
	}

	/**
	 * Requires a non-null list; appends in place and tells the view to re-query the count and the
	 * rows.
	 */
	public void addMoreData(List<PublicationItem> newListItems) {
		this.publicationItemList.addAll(newListItems);
		this.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null){
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters.
            vi = inflater.inflate(R.layout.library_shelf_row, parent, false);
        }

        // Padding rows get a fresh, empty row, so no recycled row shows an old item.
        if (this.publicationItemList == null || position >= this.publicationItemList.size()){
        	vi = inflater.inflate(R.layout.library_shelf_row, parent, false);
        	return vi;
        }

		PublicationItem listItem = publicationItemList.get(position);

		RelativeLayout rlShelfRow = (RelativeLayout) vi.findViewById(R.id.shelfRow);
		// The row's tag is the item id.
		rlShelfRow.setTag(listItem.getId());

		LinearLayout ll = (LinearLayout) vi.findViewById(R.id.publicationUlistRow);
		final ProgressBar spinner = (ProgressBar) vi.findViewById(R.id.publicationItemLoader);
		TextView bookName = (TextView) vi.findViewById(R.id.bookName);
		final ImageView coverImage = (ImageView) vi.findViewById(R.id.cover);
		TextView publisherName = (TextView) vi.findViewById(R.id.publisherName);
		TextView writerName = (TextView) vi.findViewById(R.id.writerName);
        ProgressBar pbDownload = (ProgressBar) vi.findViewById(R.id.progressBarDownloading);

        // Rows are recycled, so these views are made visible again on every call.
        ll.setVisibility(View.VISIBLE);
        bookName.setVisibility(View.VISIBLE);
        publisherName.setVisibility(View.VISIBLE);
        writerName.setVisibility(View.VISIBLE);

        // Hides the download bar only when the item is not downloading and both the bar and the
        // item report 0 or 100 percent. Otherwise the bar keeps the visibility it already had; for
        // example, an item that is not downloading but sits at 50 percent keeps it.
        if(listItem.getDownloadState() != PublicationItem.DownloadState.DOWNLOADING
                && ( pbDownload.getProgress() == 0  || pbDownload.getProgress() == 100 )
                && (listItem.getDownloadProgress() == 0 || listItem.getDownloadProgress() == 100 )
        )
		    pbDownload.setVisibility(View.GONE);



        // Title length limit: 29 by default, 40 on tablets, 29 on normal screens and 21 on small
        // ones. Later checks win, so with both the tablet and small flags set the limit is 21.
        int minCharCount = 29;
        if(this.isTablet()){
            minCharCount = 40;
        }
        if(this.isNormal()){
        	minCharCount = 29;
        }
        if(this.isSmall()){
        	minCharCount = 21;
        }
		String bookNameText;
        // For example, a 35-character name with a limit of 29 becomes its first 29 characters plus
        // three dots, 32 characters in all. A null name throws here.
        if(listItem.getName().length() > minCharCount) {
        	bookNameText = listItem.getName().substring(0, minCharCount) + "...";
        } else {
        	bookNameText = listItem.getName();
        }

		// Views are tagged with a prefix plus the item id; item 7 gives linear7, spinner7 and
		// publisher7, while the cover's tag is its URL.
		ll.setTag("linear" + listItem.getId());
		pbDownload.setTag("spinner" + listItem.getId());
		publisherName.setTag("publisher" + listItem.getId());
		coverImage.setTag(listItem.getCoverUrl());
		// Setting all values in listview
		bookName.setText(bookNameText);
		publisherName.setText(listItem.getPublisherName());
		writerName.setText(listItem.getWriterName());

        // The cast makes contains compare against a Long, which is needed because an Integer never
        // equals a Long. Absent items get alpha 45 out of 255 and are marked as not in the
        // database on the item itself.
        if(!publicationItemsOnDb.contains((long)listItem.getId())){
            coverImage.setAlpha(45);
            listItem.setExistOnDb(false);
        }
        else{
            coverImage.setAlpha(255);
            listItem.setExistOnDb(true);
        }

        // A completed download overrides the check above, giving full opacity and marking the item
        // as present.
        if(listItem.getDownloadState() == PublicationItem.DownloadState.COMPLETE){
            coverImage.setAlpha(255);
            listItem.setExistOnDb(true);
        }

        File coverFile = null;

        try {
            // The File constructor throws NullPointerException on a null path; the exception is
            // swallowed, leaving coverFile null.
            coverFile = new File(listItem.getCoverPath());
        } catch (Exception e) {
        }

        // The local path is taken only when the cover path is non-null and the file exists.
        if (listItem.getCoverPath() != null && (coverFile == null || coverFile.exists())) {
        	// Stops any pending remote load for this recycled image view, so it cannot overwrite
        	// the local cover.
        	imageLoader.cancelDisplayTask(coverImage);
        	spinner.setVisibility(View.GONE);
        	try{
        		File file = new File(listItem.getCoverPath());
        		
        		if (file.exists()) {
            	    Bitmap bitmap = BitmapFactory.decodeFile(listItem.getCoverPath());
            	    // Scales to a fixed 80 by 120 pixels; a failed decode makes this call throw,
            	    // and the catch shows the not-found image.
            	    bitmap = Bitmap.createScaledBitmap(bitmap, 80, 120, true);
            	    coverImage.setImageBitmap(bitmap);
        		}
        		
        	}
        	catch(Exception e) {
        		coverImage.setImageResource(R.drawable.image_not_found);
        	}
        	
        	coverImage.setVisibility(View.VISIBLE);
		}
        else{
    		// Loads the remote cover. The callbacks swap the spinner and the cover, and show the
    		// placeholder on failure.
    		imageLoader.displayImage(listItem.getCoverUrl(), coverImage, options, new ImageLoadingListener() {
    			
    			@Override
    			public void onLoadingStarted() {
    				spinner.setVisibility(View.VISIBLE); 
    				coverImage.setVisibility(View.GONE);
    			}

    			@Override
				public void onLoadingFailed(FailReason failReason) {
    				spinner.setVisibility(View.GONE);  
    				coverImage.setVisibility(View.VISIBLE);
    				coverImage.setImageResource(R.drawable.image_not_found);	
    			}

    			@Override
    			public void onLoadingComplete(Bitmap loadedImage) {
    				spinner.setVisibility(View.GONE);  
    				
    				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
    				coverImage.setAnimation(anim);
    				anim.start();

    				coverImage.setVisibility(View.VISIBLE);
    			}

    			// A cancelled load changes no visibility.
    			@Override
    			public void onLoadingCancelled() {
    				
    			}
    		});
        }
		
		return vi;
	}


	/**
	 * The screen-size flags are static, so one setter call affects every instance on its next
	 * getView. Only getView reads isNormal and isSmall.
	 */
	public static boolean isSmall() {
		return isSmall;
	}

	public static void setSmall(boolean isSmall) {
		ShelfListAdapter.isSmall = isSmall;
	}

	public static boolean isNormal() {
		return isNormal;
	}

	public static void setNormal(boolean isNormal) {
		ShelfListAdapter.isNormal = isNormal;
	}

	public static boolean isTablet() {
		return isTablet;
	}

	public static void setTablet(boolean isTablet) {
		ShelfListAdapter.isTablet = isTablet;
	}
}
