/*
 * Pager adapter that shows image URLs in a ViewPager. For PREVIEW_IMAGE_LIST and
 * RELATED_IMAGE_LIST each page holds two images (indices 2p and 2p+1); for any other type each
 * page holds one image. Images load through the shared ImageLoader with per-image spinners.
 * Tapping a related image opens the item's detail screen using its id tag. Tapping a preview image
 * opens ImageListActivity with all URLs and the tapped index.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.ImageListActivity;
import com.ixvilor.mobile.android.ebook.PublicationItemDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Resim slider'i için PagerAdapter
 *
 */
public class ImagePagerAdapter extends PagerAdapter 
{
	/**
	 * Values for imageListType; any other value selects the one-image-per-page layout.
	 */
	public static int PREVIEW_IMAGE_LIST = 1;
	public static int RELATED_IMAGE_LIST = 2;
    /**
     * Static, so the flag is shared by every instance and is not read inside this class.
     */
    private static boolean isTablet = false;
    
	/**
	 * Parallel to ids by index: images[i] is shown in the view tagged with ids[i].
	 */
	private String[] images;
	private int[] ids;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Activity activity;
	private int imageListType;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ImagePagerAdapter(int[] ids, String[] images, Activity currentActivity, ImageLoaderConfiguration config, DisplayImageOptions options, int imageListType) 
	{
		this.images = images;
		this.ids = ids;
		inflater = currentActivity.getLayoutInflater();
    	// Configures the process-wide ImageLoader singleton that the imageLoader field also points
    	// to.
    	ImageLoader.getInstance().init(config);
    	this.options = options;
    	activity = currentActivity;
    	this.imageListType = imageListType;
	}

	/**
	 * Removes the page view that instantiateItem added and returned as the page's key object.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) 
	{
	   ((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container)
	{}

	@Override
    public int getCount()
	{
		if (imageListType == RELATED_IMAGE_LIST || imageListType == PREVIEW_IMAGE_LIST)
		{
			// Pages are rounded up; e.g. 5 images give 5/2 + 1 = 3 pages and 4 images give 2.
			// images must be non-null here.
			if (images.length % 2 == 0)
				return images.length / 2;
			else
				return images.length / 2 + 1;
		}
		else
			return images.length;
    }

	@Override
    public Object instantiateItem(View view, int position) 
	{
		View imageLayout;
		// Two-image types use the slider layout, which also provides the second image view and
		// spinner used below.
		if (imageListType == RELATED_IMAGE_LIST || imageListType == PREVIEW_IMAGE_LIST)
			imageLayout = inflater.inflate(R.layout.image_slider_item, null);
		else
			imageLayout = inflater.inflate(R.layout.image_list_item, null);
		
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imagePagerImage);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.imagePagerLoading);
		final ImageView imageView2 = (ImageView) imageLayout.findViewById(R.id.imagePagerImage2);
		final ProgressBar spinner2 = (ProgressBar) imageLayout.findViewById(R.id.imagePagerLoading2);

		if (imageListType == PREVIEW_IMAGE_LIST)
		{
			// Only previews get a border, and the same Drawable instance is set on both views.
			Drawable drawable = activity.getResources().getDrawable(R.drawable.imageview_border);
			imageView.setBackgroundDrawable(drawable);
			imageView2.setBackgroundDrawable(drawable);			
		}
		
		if(imageListType == RELATED_IMAGE_LIST || imageListType == PREVIEW_IMAGE_LIST)
		{
			// Page p shows images 2p and 2p+1; e.g. page 1 shows indices 2 and 3.
			int newPosition = position * 2;
			if(ids != null && ids.length > newPosition)
				imageView.setTag(ids[newPosition]);
			
			// With an odd count the last page's second slot gets no image and no click handler;
			// e.g. 5 images leave index 5 empty on page 2.
			if(images != null && images.length > newPosition)
			{
				imageView.setOnClickListener(imageViewItemClickListener);
				// For previews the tag is replaced by the image index, which the click handler
				// sends as selectedIndex.
				if (imageListType == PREVIEW_IMAGE_LIST)
					imageView.setTag(newPosition);
				
				imageLoader.displayImage(images[newPosition], imageView, options, new ImageLoadingListener(){
						@Override
						public void onLoadingCancelled() {}
						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadingFailed(FailReason failReason) {
							spinner.setVisibility(View.GONE);
							imageView.setImageResource(R.drawable.image_not_found);
							imageView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadingStarted() {
							spinner.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
						}
				});
			}	
			
			newPosition = (position * 2) + 1;
			if(ids != null && ids.length > newPosition)
				imageView2.setTag(ids[newPosition]);
			if (imageListType == PREVIEW_IMAGE_LIST)
				imageView2.setTag(newPosition);

			if(images != null && images.length > newPosition)
			{
				imageView2.setOnClickListener(imageViewItemClickListener);
				
				imageLoader.displayImage(images[newPosition], imageView2, options, new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled() {}
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						spinner2.setVisibility(View.GONE);
						imageView2.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(FailReason failReason) {
						spinner2.setVisibility(View.GONE);
						imageView2.setImageResource(R.drawable.image_not_found);
						imageView2.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingStarted() {
						spinner2.setVisibility(View.VISIBLE);
						imageView2.setVisibility(View.GONE);
					}
				});
			}	
		}
		else
		{
			// position is below getCount, which equals images.length here, so images[position] is
			// in range.
			if(ids != null && ids.length > position)
				imageView.setTag(ids[position]);
			
			imageView.setOnClickListener(imageViewItemClickListener);
			imageLoader.displayImage(images[position], imageView, options, new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled() {}
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(FailReason failReason) {
						spinner.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.image_not_found);
						imageView.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingStarted() {
						spinner.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					}
			});
		}

        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{}

	@Override
	public Parcelable saveState() 
	{
		// Returns null, so no pager state is saved or restored.
		return null;
	}

	@Override
	public void startUpdate(View container) 
	{}

	/**
	 * Handles taps on both image slots; for any list type other than the two constants it does
	 * nothing.
	 */
	View.OnClickListener imageViewItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			ImageView imageView = (ImageView) v;
			
			Intent intent = new Intent();		
			
			if (imageListType == RELATED_IMAGE_LIST)
			{
				if (activity != null && (imageView != null && imageView.getTag() != null))
				{
					intent.setClass(activity, PublicationItemDetailActivity.class);
					// The tag holds the ids entry set in instantiateItem; if ids is null there is
					// no tag and nothing is opened.
					intent.putExtra("publicationItemId", Integer.parseInt(imageView.getTag().toString()));
					activity.startActivity(intent);
				}
			}
			else if (imageListType == PREVIEW_IMAGE_LIST)
			{
				if (activity != null && (imageView != null && images != null))	
				{		
					intent.putExtra("imageUrls", images);
					// For previews the tag is the index into images; e.g. tapping the second image
					// on page 1 sends selectedIndex 3.
					int selectedIndex = (Integer)imageView.getTag();
					intent.putExtra("selectedIndex", selectedIndex);
					intent.setClass(activity, ImageListActivity.class);
					activity.startActivity(intent);					
				}
			}
		}		
	};

	public static boolean isTablet() {
		return isTablet;
	}

	public static void setTablet(boolean isTablet) {
		ImagePagerAdapter.isTablet = isTablet;
	}
	
}
