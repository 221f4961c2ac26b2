/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in the intent, opened at the
 * chosen index. A circle indicator follows the pager. Images are loaded through Universal Image
 * Loader with the configuration and display options built below.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.ImagePagerAdapter;
import com.ixvilor.mobile.android.ebook.custom.controls.CirclePageIndicator;
import com.ixvilor.mobile.android.ebook.custom.controls.IPageIndicator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageListActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		
		Bundle extras = getIntent().getExtras();
		
	    // Without extras the array stays null and the index stays 0, so the guard below leaves the
	    // screen empty.
	    String[] imageUrls = null;
	    int currentIndex = 0;
		 //Get selected index
		 if(extras != null){
			 imageUrls = extras.getStringArray("imageUrls");
			 currentIndex = extras.getInt("selectedIndex");
		 }
		
		// An empty or missing array skips the pager setup entirely.
		if(imageUrls != null && imageUrls.length > 0)
		{
			 ViewPager mPager = (ViewPager) findViewById(R.id.imageListPager);
			 //Set Adapter for viewPager 
			 mPager.setAdapter(new ImagePagerAdapter(null, imageUrls, this, initiateImageLoaderConfiguration(),initiatiDisplayImageOptions(),0));
			 //Create pagerIndicator
			 IPageIndicator	 mIndicator = (CirclePageIndicator)findViewById(R.id.imageListIndicator);
			 // The indicator is bound before the index is set so it marks the selected page, not
			 // the first one.
			 mIndicator.setViewPager(mPager);
			 //Set current index for viewPager
			 mPager.setCurrentItem(currentIndex,true);
		}
		
	}
	
    /**
     *  Configure the universal loader
     *  ImageLoaderConfiguration
     */
    public ImageLoaderConfiguration initiateImageLoaderConfiguration()
    {
    	// Ten loader threads at priority Thread.MIN_PRIORITY + 2, which is 3. Each image is held
    	// in only one size in memory, and disc cache files are named by the MD5 of the image URL.
    	return new ImageLoaderConfiguration.Builder(this)
                 .threadPoolSize(10)
                 .threadPriority(Thread.MIN_PRIORITY + 2)
                 .memoryCacheSize(2000) 
                 .denyCacheImageMultipleSizesInMemory()
                 .discCacheFileNameGenerator(new Md5FileNameGenerator())
                 .build();
    }
    
    /**
     *  Configure the universal loader
     *  DisplayImageOptions
     */
    public DisplayImageOptions initiatiDisplayImageOptions()
    {
    	// Every displayed image is kept in both the memory cache and the disc cache, so swiping
    	// back to a page does not download it again.
    	return new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .build();
    }

}
