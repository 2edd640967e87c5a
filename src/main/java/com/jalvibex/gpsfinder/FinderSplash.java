package com.jalvibex.gpsfinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Splash screen: fades in the image and texts, then hands over to TabLayout when the text fade
 * ends.
 */
public class FinderSplash extends Activity
{
	Bitmap bitmap = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// create a nice splash page.
		if (bitmap == null || bitmap.isRecycled()) {
			// The large image is decoded only when no usable bitmap is held; onStop recycles it
			// and clears the field.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		}
		
		ImageView splashImage = (ImageView)findViewById(R.id.SplashImage);
		BitmapDrawable img = new BitmapDrawable(bitmap);
		// set the background image (a lot of memory needed) 
		splashImage.setImageDrawable(img); 
		
		// create a fade in animation to splash page
		TextView splashTitle = (TextView)findViewById(R.id.SplashTitle);
		TextView splashDesc = (TextView)findViewById(R.id.SplashDescription);
		
		final Animation fade1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		final Animation fade2 = AnimationUtils.loadAnimation(this, R.anim.fade_in2);
		splashImage.startAnimation(fade1);
		splashTitle.startAnimation(fade2);
		splashDesc.startAnimation(fade2);
				
		// wait until the fade in is done then move on to the next screen.
		// set up an listener to see when the fade in is done.
		fade2.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Created intent for starting tab activity.
				Intent tabPage = new Intent(FinderSplash.this, TabLayout.class);			
				// move to the tab page.
				startActivity(tabPage);
				
				// Finishing removes the splash from the back stack, so Back from the tabs does not
				// return here.
				FinderSplash.this.finish();
				
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
		});
	}

	@Override
	protected void onStop()
	{
		if (bitmap != null) {
			// A recycled bitmap must not be drawn again; clearing the field forces a fresh decode
			// on the next use.
			bitmap.recycle(); // recycle the bitmap after each stop
		}
		bitmap = null;
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop recycled the image, so it is decoded afresh for the ImageView.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		((ImageView)findViewById(R.id.SplashImage)).setImageDrawable(new BitmapDrawable(bitmap));
	}

	@Override
	protected void onPause()
	{
		// stop the animation
		ImageView splashImage = (ImageView)findViewById(R.id.SplashImage);
		TextView splashTitle = (TextView)findViewById(R.id.SplashTitle);
		TextView splashDesc = (TextView)findViewById(R.id.SplashDescription);
		
		// Stops the running fades once the splash leaves the foreground.
		splashImage.clearAnimation();
		splashTitle.clearAnimation();
		splashDesc.clearAnimation();
		
		super.onPause();
	}

}
