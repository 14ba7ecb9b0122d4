/*
 * Runs the launch screen, which ends by opening DeviceListActivity. A "is_first" flag in the
 * application's shared preferences picks the mode. Once the flag is "1", a single image shows for
 * about 1.5 seconds and the app moves on by itself. Otherwise three swipeable intro images show,
 * and reaching the third one moves on. Both paths go through gotoConnectionPage, which sets the
 * flag, so the intro pages appear only until the device list has been opened once.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;

public class SplashActivity extends Activity {
	
	private ViewPager vPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ScreenManager.sharedInstance().pushActivity(this);
		
		findControl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume rather than once, so the pager and its adapter are rebuilt whenever
		// the screen returns.
		initControl();
	}
	
	protected void findControl(){
		vPager = (ViewPager) findViewById(R.id.vPager);
	}
	
	protected void initControl(){
		// A missing key reads as "0", so a fresh install gets the intro pages.
		String isFirstStr = IFinderApplication.user_default.getString("is_first", "0");
		// "1" means the intro pages were already shown once
		if (isFirstStr.equals("1")) {
			vPager.setEnabled(false);
			ArrayList<String> resourceList = new ArrayList<String>();
			resourceList.add("splash_first");
			SplashPageAdapter adapter = new SplashPageAdapter(resourceList);
			vPager.setAdapter(adapter);
			vPager.scrollTo(0, 0);
			// Waits on a worker thread so the UI thread stays free; the move to the next screen is
			// posted back with runOnUiThread because it starts an activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SplashActivity.this.runOnUiThread(new Runnable() {
					    public void run() {
					    	gotoConnectionPage();
					    }
					});
				}
			}).start();			
		}
		else{
			vPager.setEnabled(true);
			ArrayList<String> resourceList = new ArrayList<String>();
			resourceList.add("splash_first");
			resourceList.add("splash_second");
			resourceList.add("splash_third");
			SplashPageAdapter adapter = new SplashPageAdapter(resourceList);
			vPager.setAdapter(adapter);
			vPager.scrollTo(0, 0);
			// Pages are indexed from 0, so position 2 is the third and last image.
			vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (position==2) gotoConnectionPage();
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
	}
	
	protected void gotoConnectionPage(){
		// commit writes the flag at once, before the next screen starts.
		IFinderApplication.user_default.edit().putString("is_first", "1").commit();
		
		Intent intent = new Intent(SplashActivity.this, DeviceListActivity.class);
		startActivity(intent);
		// The splash is done, so back from the device list does not come here again.
		ScreenManager.sharedInstance().popActivity(SplashActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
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
	
	public class SplashPageAdapter extends PagerAdapter{
		
		public ArrayList<View> mListView;
		public ArrayList<String> resourceList;
		
		public SplashPageAdapter(ArrayList<String> resourceList){
			this.resourceList = resourceList;
			mListView = new ArrayList<View>();
			for (int i=0; i<resourceList.size(); i++) {
				String resource = resourceList.get(i);
				ImageView v = new ImageView(SplashActivity.this);
				// Each name is looked up as a drawable in this package, e.g. "splash_first"
				// resolves to its drawable; every ImageView is built up front.
				int identifier = getResources().getIdentifier(resource, "drawable", getPackageName());
				v.setImageDrawable(getResources().getDrawable(identifier));
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Tags run from 1000, one per page.
				v.setTag(i+1000);
				mListView.add(v);
			}
		}

		@Override
		public int getCount() {
			return resourceList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view built in the constructor, so each position always gets the same
			// ImageView.
			View v = mListView.get(position);
			container.addView(v);
			return v;
		}
		
		@Override 
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View)object);
	    }  

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return view == object;
		}

		@Override
		public void finishUpdate(View v) {}
		
	}

}
