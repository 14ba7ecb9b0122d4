/*
 * Shows a swipeable sequence of help images, one page per image. onCreate registers the activity
 * with ScreenManager, finds the pager, then fills it. initControl picks five drawable names by the
 * device language and hands them to HelpAdapater. The adapter builds one ImageView per name up
 * front, and the pager attaches and detaches those same views as pages scroll.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;
import java.util.Locale;

public class HelpDetailActivity extends Activity {

	private ViewPager helpPager;
	private HelpAdapater helpAdapter;
	private ArrayList<String> helpList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		ScreenManager.sharedInstance().pushActivity(this);
		findControl();
		initControl();
	}

	protected void findControl() {
		helpPager = (ViewPager)findViewById(R.id.helpPager);
	}
	
	protected void initControl() {
		helpList = new ArrayList<String>();
		// Only a default language of exactly "zh" selects the help_0N names; every other language
		// gets the help_new_0N names. Both sets have five entries, so the pager always shows five
		// pages.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			helpList.add("help_01");
			helpList.add("help_02");
			helpList.add("help_03");
			helpList.add("help_04");
			helpList.add("help_05");
		} else {
			helpList.add("help_new_01");
			helpList.add("help_new_02");
			helpList.add("help_new_03");
			helpList.add("help_new_04");
			helpList.add("help_new_05");
		}
		// The adapter keeps a reference to this list, and getCount reads its size on each call.
		helpAdapter = new HelpAdapater(helpList);
		helpPager.setAdapter(helpAdapter);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_detail, menu);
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
	
	/**
	 * Pager adapter over views that are built once in the constructor, so page position i always
	 * shows mListView.get(i).
	 */
	public class HelpAdapater extends PagerAdapter {
		public ArrayList<View> mListView;
		public ArrayList<String> resourceList;
		
		public HelpAdapater(ArrayList<String> resourceList) {
			this.resourceList = resourceList;
			this.mListView = new ArrayList<View>();
			for (int i = 0; i < resourceList.size(); i++) {
				String resource = resourceList.get(i);
				ImageView v = new ImageView(HelpDetailActivity.this);
				// Resolves each name as a drawable in this package, so every name in the list must
				// match a drawable resource.
				int identifier = getResources().getIdentifier(resource, "drawable", getPackageName());
				
				v.setImageDrawable(getResources().getDrawable(identifier));
				v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Tags run 1000, 1001, 1002 and so on by position; nothing in this class reads
				// them.
				v.setTag(i + 1000);
				mListView.add(v);
			}
		}

		@Override
		public int getCount() {
			return resourceList.size();
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			View v = mListView.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
