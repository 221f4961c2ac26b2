/*
 * Supplies rows for a list of publication types, each showing a name, an item count, an arrow and
 * an icon, and pads the list with blank rows up to a minimum length. getCount and getView share
 * the minimum row count, which the constructor raises from 11 to 16 when the static tablet flag is
 * already set. getView fills real rows from the list and picks the icon source for each row. An
 * existing local icon file is decoded directly; otherwise the shared ImageLoader fetches the image
 * from an address kept in the image view's tag while a spinner shows.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.entity.PublicationType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class LibraryListAdapter extends BaseAdapter {
	private Activity activity;
	
	private LayoutInflater inflater = null;
	/**
	 * Static, so it is shared by every instance; once a tablet instance sets it to 16, it stays 16
	 * for later instances.
	 */
	private static int minRowCount = 11;
	private static boolean isTablet = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public List<PublicationType> publicationTypes;

	public LibraryListAdapter(Activity currentActivity, List<PublicationType> types, ImageLoaderConfiguration config, DisplayImageOptions options) {
		activity = currentActivity;
		publicationTypes =types;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Initialises the process-wide ImageLoader singleton, which the imageLoader field also
		// refers to.
		ImageLoader.getInstance().init(config);
		this.options = options;
		
		// setTablet must be called before construction for the larger minimum to apply.
		if(this.isTablet()){
			this.minRowCount = 16;
		}
	}
	
    /**
     * Returns the larger of the minimum and the list size. For example, 5 types give 11 rows, with
     * positions 5 to 10 as blank padding, and 20 types give 20 rows; a null list gives the
     * minimum.
     */
    public int getCount() {
    	int count = this.minRowCount;
    	
    	if(this.publicationTypes != null && this.publicationTypes.size() >= count )
    		count = this.publicationTypes.size();
    	
        return count;
    }

    /**
     * Returns the boxed position, not the PublicationType at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.library_list_row, null);

        // Padding rows (all rows when the list is null) get a freshly inflated, empty row so that no
        // recycled row shows stale data.
        if (this.publicationTypes == null || position >= this.publicationTypes.size()){
        	vi = inflater.inflate(R.layout.library_list_row, null);
        	return vi;
        	
        }
        
        final ProgressBar spinner = (ProgressBar)vi.findViewById(R.id.libraryListLoading); 
        TextView title = (TextView)vi.findViewById(R.id.libraryTitle); 
        TextView itemCount = (TextView)vi.findViewById(R.id.publicationItemCount); 
        final ImageView thumb_image = (ImageView)vi.findViewById(R.id.library_list_image);
        ImageView rightArrow = (ImageView)vi.findViewById(R.id.libraryListRightArrow);
        
        rightArrow.setVisibility(View.VISIBLE);
        
        PublicationType listItem = this.publicationTypes.get(position);
        
        // The tag holds the full remote icon address, a fixed base joined with the item's relative
        // icon URL; the remote branch below reads it back from here.
        thumb_image.setTag("https://covers.example:8081" + listItem.getIconUrl());
        
        // Setting all values in listview
        title.setText(listItem.getName());
        itemCount.setText(Integer.toString( listItem.getCount()));
        
        File iconFile = null;
        
        // The File constructor throws NullPointerException on a null path; the exception is
        // swallowed, leaving iconFile null.
        try {
        	iconFile = new File(listItem.getIconPath());
        } catch (Exception e) {
		}
        
		// The local branch needs a non-null path whose file exists; every other case falls through
		// to the remote load.
		if(listItem.getIconPath() != null &&
			(iconFile == null || iconFile.exists())
				){
			// Cancels any load still bound to this recycled image view, so a late remote result
			// cannot replace the local icon.
			imageLoader.cancelDisplayTask(thumb_image);
			spinner.setVisibility(View.GONE);
			try {
				File file = new File(listItem.getIconPath());
				
				if(file.exists() == true){
					Bitmap bitmap =BitmapFactory.decodeFile(listItem.getIconPath());
					// Scales to a fixed 100 by 120 pixels. If decoding fails and yields null, this
					// call throws and the catch shows the not-found image.
					bitmap = Bitmap.createScaledBitmap(bitmap, 100, 120, true);
					thumb_image.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				thumb_image.setImageResource(R.drawable.image_not_found);
			}
			
			thumb_image.setVisibility(View.VISIBLE);				
		}
		else{
			
			// While loading, the listener hides the image behind the spinner. It then shows either
			// the fetched image with a fade-in or the not-found placeholder.
			imageLoader.displayImage(thumb_image.getTag().toString(), thumb_image, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted() {
					spinner.setVisibility(View.VISIBLE);  
					thumb_image.setVisibility(View.GONE);
				}
	
				@Override
				public void onLoadingFailed(FailReason failReason) {
					spinner.setVisibility(View.GONE);  
					thumb_image.setVisibility(View.VISIBLE);
					thumb_image.setImageResource(R.drawable.image_not_found);	
				}
	
				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);  
					
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
					thumb_image.setAnimation(anim);
					anim.start();
					
					thumb_image.setVisibility(View.VISIBLE);				
				}
	
				// A cancelled load leaves the spinner and image visibility as they were.
				@Override
				public void onLoadingCancelled() {
					
				}
			});
		}
        return vi;
    }

	/**
	 * Static flag shared by every instance; in this class it is read only by the constructor.
	 */
	public static boolean isTablet() {
		return isTablet;
	}

	public static void setTablet(boolean isTablet) {
		LibraryListAdapter.isTablet = isTablet;
	}
    
}
