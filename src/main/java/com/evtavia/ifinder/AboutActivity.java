/*
 * Builds the about screen. onCreate inflates the layout and registers the activity on the shared
 * ScreenManager stack, then looks up the views and fills them. The title is set in black with a
 * black back arrow, and the plus button is hidden. The back button pops this activity from the
 * same stack it was pushed onto.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.ifinder.util.ScreenManager;

/**
 * Shows what the app is, its website and its copyright line.
 */
public class AboutActivity extends Activity {
	private TextView lblTitle;
	private ImageView btnBack;
	private ImageView btnPlus;
	private TextView lblDescription;
	private TextView lblWebsite;
	private TextView lblCopyright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Pushing here is what lets the back button's popActivity find this activity on the stack.
		ScreenManager.sharedInstance().pushActivity(this);
		// findControl must run before initControl, because initControl dereferences every field
		// that findControl assigns; in the other order the first setText would throw
		// NullPointerException.
		findControl();
		initControl();
	}

	protected void findControl() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblDescription = (TextView) findViewById(R.id.lblDescription);
		lblWebsite = (TextView) findViewById(R.id.lblWebsite);
		lblCopyright = (TextView) findViewById(R.id.lblCopyright);
	}

	protected void initControl() {
		lblTitle.setText(getString(R.string.about_title));
		lblTitle.setTextColor(Color.BLACK);
		btnBack.setImageDrawable(getResources().getDrawable(R.drawable.back_black));
		btnPlus.setVisibility(View.GONE);
		btnBack.setOnClickListener(btnBackClick);
		lblDescription.setText(getString(R.string.about_description));
		lblWebsite.setText(getString(R.string.about_website));
		lblCopyright.setText("\u00a9 " + getString(R.string.app_name));
	}

	View.OnClickListener btnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScreenManager.sharedInstance().popActivity(AboutActivity.this);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
