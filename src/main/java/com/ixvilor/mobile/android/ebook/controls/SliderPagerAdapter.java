/*
 * Feeds a ViewPager one page per Slider. Each page is inflated from campaign_slider_item, and its
 * image is loaded from the slider's URL through the ImageLoader singleton while a spinner shows. A
 * tap on the image opens ShopPublicationItemListActivity for that slider. The Slider rides on the
 * ImageView's tag, which is how the one shared click listener knows which slider was tapped. The
 * constructor initializes the singleton with the given configuration before any page can be
 * instantiated.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.ShopPublicationItemListActivity;
import com.ixvilor.mobile.android.epub.entity.Slider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Slider'lar için PagerAdapter: a page a slider image; a tap lists the slider's publications.
 */
public class SliderPagerAdapter extends PagerAdapter 
{
	/**
	 * Positions the ViewPager asks for are indexes into this array, so getCount and
	 * instantiateItem must agree on it.
	 */
	private Slider[] sliders;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Activity activity;
	/**
	 * This is the same singleton the constructor initializes, so displayImage runs with the
	 * configuration passed in there.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public SliderPagerAdapter(Slider[] sliders, Activity currentActivity, ImageLoaderConfiguration config, DisplayImageOptions options) 
	{
		this.sliders = sliders;
		inflater = currentActivity.getLayoutInflater();
		// init acts on the shared singleton, so the configuration applies to every caller of
		// ImageLoader.getInstance(), not only to this adapter.
		ImageLoader.getInstance().init(config);
		this.options = options;
		activity = currentActivity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return sliders.length;
	}

	@Override
	public Object instantiateItem(View view, int position) 
	{
		// Inflated without a parent because the ViewPager becomes its parent in the addView call
		// at the end of this method.
		View sliderLayout = inflater.inflate(R.layout.campaign_slider_item, null);
		final ImageView imageView = (ImageView) sliderLayout.findViewById(R.id.imagePagerImage);
		final ProgressBar spinner = (ProgressBar) sliderLayout.findViewById(R.id.imagePagerLoading);

		// The tag carries the Slider to sliderClickListener, which reads it back in onClick.
		imageView.setTag(sliders[position]);
		imageView.setOnClickListener(sliderClickListener);
		// The listener keeps spinner and image in step: a started load hides the image behind the
		// spinner, a completed one hides the spinner and shows the image, and a failed one does
		// the same after swapping in image_not_found.
		imageLoader.displayImage(sliders[position].getImageUrl(), imageView, options, new ImageLoadingListener(){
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

		((ViewPager) view).addView(sliderLayout, 0);
		// The returned layout is the page's key object: isViewFromObject compares it with the page
		// view, and destroyItem removes it from the pager.
		return sliderLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view.equals(object);
	}

	/**
	 * One listener is shared by all pages. It gets the slider from the tapped view's tag and
	 * passes the slider's id, as text, and its name as the sliderId and title extras.
	 */
	View.OnClickListener sliderClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Slider slider = (Slider) v.getTag();
			Intent intent = new Intent(activity, ShopPublicationItemListActivity.class);
			intent.putExtra("sliderId", String.valueOf(slider.getId()));
			intent.putExtra("title", slider.getName());
			activity.startActivity(intent);
		}
	};
}
