/*
 * Adapter that shows BasicListItem entries in basiclist_row rows, each with a title and a
 * thumbnail. Items with an icon URL are loaded through the shared ImageLoader, with a spinner
 * while loading, a fade-in on success and a placeholder on failure. Items without a URL show their
 * local drawable resource instead. ShopSubCategoryActivity uses this adapter and reads
 * basicListItems back by position when a row is tapped.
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
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * BasicListItem listesini resimli liste satırlarında gösteren adapter
 *
 */
public class LazyListAdapter extends BaseAdapter
{
	private Activity activity;
    /**
     * Public, so click handlers can fetch the tapped item by position; getCount needs it to be
     * non-null.
     */
    public List<BasicListItem> basicListItems;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public LazyListAdapter(Activity currentActivity, List<BasicListItem> basicItems, ImageLoaderConfiguration config, DisplayImageOptions options) 
    {
    	activity = currentActivity;
    	basicListItems = basicItems;
    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Configures the process-wide ImageLoader singleton with the given configuration on each
    	// construction.
    	ImageLoader.getInstance().init(config);
    	this.options = options;
	}
    
	@Override
	public int getCount() {
		return basicListItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the item; callers read basicListItems directly instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        View vi=convertView;
        // Recycled rows are reused, so every state set below must be set again for each position.
        if(convertView==null)
            vi = inflater.inflate(R.layout.basiclist_row, null);

        final ProgressBar spinner = (ProgressBar)vi.findViewById(R.id.basicListLoading);
        TextView title = (TextView)vi.findViewById(R.id.title); 
        final ImageView thumb_image = (ImageView)vi.findViewById(R.id.list_image);
        
        BasicListItem listItem = basicListItems.get(position);

        // Tags the thumbnail with the URL it is meant to show, whether or not the URL is blank.
        thumb_image.setTag(listItem.getIconURL());
        title.setText(listItem.getTitle());
        
        if(StringFactory.isNotBlank(listItem.getIconURL()))
        {
        	// The listener below updates the spinner and thumbnail of the row this load was
        	// started for.
        	imageLoader.displayImage(listItem.getIconURL(), thumb_image, options, 
        		new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled() {
						
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						// On success the spinner is hidden and the thumbnail fades in.
						spinner.setVisibility(View.GONE);
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
						thumb_image.setAnimation(anim);
						anim.start();
						thumb_image.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// On failure the not-found image replaces the spinner.
						spinner.setVisibility(View.GONE);
						thumb_image.setVisibility(View.VISIBLE);
						thumb_image.setImageResource(R.drawable.image_not_found);
					}

					@Override
					public void onLoadingStarted() {
						// While loading, the spinner takes the thumbnail's place.
						spinner.setVisibility(View.VISIBLE);
						thumb_image.setVisibility(View.GONE);
					}
        	});
        }
        else 
        {
        	// Cancels any load still pending for this reused view, so an earlier row's image
        	// cannot later overwrite the local icon.
        	imageLoader.cancelDisplayTask(thumb_image);
        	spinner.setVisibility(View.GONE);
        	thumb_image.setVisibility(View.VISIBLE);
        	// The local icon from getIconResId is only used when the item has no URL.
        	thumb_image.setImageResource(listItem.getIconResId());
        }
        
        return vi;
	}

}
