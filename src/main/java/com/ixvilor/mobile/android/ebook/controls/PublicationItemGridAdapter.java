/*
 * Supplies grid cells for publication items, each showing the book, publisher and writer names and
 * a cover fetched by the shared ImageLoader from the item's cover URL. The count equals the list
 * size with no padding, and addMoreData appends items and refreshes the view. During each fetch a
 * spinner replaces the cover; on success the cover fades in, and on failure a not-found image is
 * shown.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class PublicationItemGridAdapter extends BaseAdapter{
	private Activity activity;
	
	/**
	 * Static, so it is shared by all instances; each constructor replaces it with the inflater of
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public List<PublicationItem> publicationItemList;
	private DisplayImageOptions options;


	public PublicationItemGridAdapter(Activity currentActivity, List<PublicationItem> items, ImageLoaderConfiguration config, DisplayImageOptions options) {
		activity = currentActivity;
		publicationItemList = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Initialises the process-wide ImageLoader singleton that the imageLoader field refers to.
		ImageLoader.getInstance().init(config);
		this.options = options;
	}
	
	/**
	 * Requires a non-null list. The list is changed in place, so the list the caller passed in
	 * grows too.
	 */
	public void addMoreData(List<PublicationItem> listItems) {
		this.publicationItemList.addAll(listItems);
		this.notifyDataSetChanged();
	}
	
    public int getCount() {
    	// A null list gives an empty grid.
    	if(publicationItemList == null) return 0;
    	
        return this.publicationItemList.size();
    }

    /**
     * Returns the boxed position, not the PublicationItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A cell is inflated only when the grid offers no view to reuse; a reused view keeps its
        // old content until it is overwritten below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.publication_item_list_row, null);

        final ProgressBar spinner = (ProgressBar)vi.findViewById(R.id.publicationItemLoader); 
        TextView bookName = (TextView)vi.findViewById(R.id.bookName); 
        final ImageView coverImage = (ImageView)vi.findViewById(R.id.cover); 
        TextView publisherName = (TextView)vi.findViewById(R.id.publisherName); 
        TextView writerName = (TextView)vi.findViewById(R.id.writerName); 
        

        
        PublicationItem listItem = publicationItemList.get(position);
        // The tag holds the cover URL of the item this cell now shows.
        coverImage.setTag(listItem.getCoverUrl());
        // Setting all values in listview
        bookName.setText(listItem.getName());
        publisherName.setText(listItem.getPublisherName());
        writerName.setText(listItem.getWriterName());
        
	
		// Every call starts a load, so a recycled cell is rebound to the new URL. The listener
		// swaps the spinner and the cover as the load progresses.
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
    	
		return vi;
    }
    
}
