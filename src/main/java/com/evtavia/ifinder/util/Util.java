package com.evtavia.ifinder.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtavia.ifinder.R;

/**
 * Shared helpers: the busy overlay and the time labels.
 */
public class Util {

	/**
	 * Lays the progress overlay over the screen's content, adding it on first use.
	 */
	public static void showProgress(Activity activity) {
		View progress = activity.findViewById(R.id.progress);
		if (progress == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			progress = LayoutInflater.from(activity).inflate(R.layout.progress, content, false);
			content.addView(progress);
		}
		progress.setVisibility(View.VISIBLE);
	}

	public static void hideProgress(Activity activity) {
		View progress = activity.findViewById(R.id.progress);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Elapsed seconds as "HH:MM:SS"; 3725 gives "01:02:05".
	 */
	public static String getTimeString(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The age of a location fix in words, closing the bracket the caller opened: under a minute
	 * it is time_recently, then minutes, hours and days.
	 */
	public static String getLocationTimeString(Context context, int seconds) {
		if (seconds < 60) {
			return context.getString(R.string.time_recently) + ")";
		} else if (seconds < 3600) {
			return seconds / 60 + " min ago)";
		} else if (seconds < 86400) {
			return seconds / 3600 + " h ago)";
		}
		return seconds / 86400 + " days ago)";
	}
}
