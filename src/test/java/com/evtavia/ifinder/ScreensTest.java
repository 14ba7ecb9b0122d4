/*
 * Drives the secondary screens under Robolectric: the My Devices list, the settings for one
 * device, the help pages, the about screen, the options menus and the header back buttons. Before
 * each test, setUp stores a device record for one scanned tag and makes that record both the
 * selected device and the setting device, so each screen built afterwards acts on it. Rows are
 * read by asking a list's adapter for a new row view. Dialogs are answered through the latest
 * AlertDialog. Assertions check both what a screen shows and what is then stored for the device.
 */
package com.evtavia.ifinder;

import static com.evtavia.ifinder.TagWorld.app;
import static com.evtavia.ifinder.TagWorld.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.proximity.ProximityManager;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Jobs 11 to 14: my devices, settings, help and about, menus and back buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The service returned by TagWorld.start, kept so a test can connect the tag to it later.
	 */
	private IFinderService service;
	/**
	 * The tag scanned in setUp as id 1, named LinkLoss, at rssi -60; the screens list it as
	 * iFinder+.
	 */
	private ProximityTag tag;

	@Before
	public void setUp() throws Exception {
		service = TagWorld.start();
		tag = TagWorld.scan("LinkLoss", 1, -60);
		// Called for its side effect of storing a device record for the tag; the next line looks
		// that record up again, so selectedDevice holds the stored copy.
		app().getDeviceByUUID(tag);
		app().selectedDevice = app().getDeviceByString(tag.uniqueID);
		// Both fields now refer to the same Device object, so a change made through the settings
		// screen is also seen through selectedDevice.
		app().settingDevice = app().selectedDevice;
	}

	/**
	 * Builds a new row view with no view to recycle and returns the text of its name label, so
	 * each call reflects the adapter's current data.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lblName)).getText().toString();
	}

	@Test
	public void myDevicesListsEachDeviceThenEmptySlotsAndRenamesAndOpensSettings() {
		// Connecting the tag and answering its GATT calls is what makes row 0 read Connected; the
		// second tag is only scanned and stored.
		tag.didConnect(app(), service);
		TagWorld.answer(tag);
		app().getDeviceByUUID(TagWorld.scan("Keys", 2, -70));
		ProximityTag far = com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage.sharedInstance().tagWithUUID(TagWorld.uuid(2));
		// An rssiLevel of 0 is the reading the device list shows as offline; it is set before the
		// screen is built so that row 1 reads Disconnected.
		far.rssiLevel = 0;
		Activity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.deviceTable);
		// Five rows: the two stored devices and then three named empty slots, so rows 2 to 4 are
		// slots and row 4 is the last.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("iFinder+(Connected)", row(list, 0));
		assertEquals("Keys(Disconnected)", row(list, 1));
		assertEquals("My pet(Empty)", row(list, 2));
		assertEquals("My children(Empty)", row(list, 4));
		// Empty slots hide their setting button, so only stored devices can open settings.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.btnSetting).getVisibility());

		// Clicking a stored device's row opens a rename dialog whose view is an EditText.
		list.getAdapter().getView(1, null, list).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(" Bag ");
		// The entered name is trimmed before it is saved, so " Bag " is stored as "Bag".
		TagWorld.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bag", app().getDeviceByString(TagWorld.uuid(2)).getDevice_name());
		// The list is looked up again and its rows are rebuilt, so the rename is read from the
		// refreshed adapter.
		list = (ListView) screen.findViewById(R.id.deviceTable);
		assertEquals("Bag(Disconnected)", row(list, 1));

		// The row's setting button starts SettingActivity and also points settingDevice at that
		// row's device, replacing the record chosen in setUp.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnSetting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TagWorld.uuid(2), app().settingDevice.getDevice_uuid());
	}

	/**
	 * Returns the text of the plain label in a newly built settings row.
	 */
	private static String label(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lbl)).getText().toString();
	}

	/**
	 * Returns the toggle in a newly built settings row; each call builds a new view, so callers
	 * read isChecked on a view built after the click.
	 */
	private static ToggleButton toggle(ListView list, int position) {
		return (ToggleButton) list.getAdapter().getView(position, null, list).findViewById(R.id.tbtn);
	}

	/** Picks as a user does: the spinner reports only a change (Robolectric's real spinner selection, set in the pom). */
	private static Activity pickInSettings(int distance, int ringInterval) {
		Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Spinner) screen.findViewById(R.id.distancePicker)).setSelection(distance);
		// idle follows each pick so the change is reported and saved before the next spinner
		// moves.
		idle();
		((Spinner) screen.findViewById(R.id.ringIntervalPicker)).setSelection(ringInterval);
		idle();
		return screen;
	}

	@Test
	public void settingsSaveTheDistanceAndRingIntervalPickedAndALaterScreenStartsOnThem() {
		// Position 2 in both pickers is expected to save the description 3,15 and to show the
		// far-away label and 15 secs.
		Activity screen = pickInSettings(2, 2);
		ListView list = (ListView) screen.findViewById(R.id.settingTable);
		// The settings table has five rows: the name at 0, the distance at 1, two toggles at 2 and
		// 3, and the ring interval at 4.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("iFinder+", label(list, 0));
		assertEquals("3,15", app().getDeviceByString(tag.uniqueID).getDevice_description());
		assertEquals(screen.getString(R.string.setting_faraway), label(list, 1));
		assertEquals("15 secs", label(list, 4));

		// A second screen starts on the saved 3,15, so picking position 0 in both pickers is a
		// real change; it saves 1,5 and shows the close label and 5 secs.
		list = (ListView) pickInSettings(0, 0).findViewById(R.id.settingTable);
		assertEquals("1,5", app().getDeviceByString(tag.uniqueID).getDevice_description());
		assertEquals(screen.getString(R.string.setting_close), label(list, 1));
		assertEquals("5 secs", label(list, 4));
	}

	@Test
	public void aDescriptionWithOneOrThreePartsFallsBackToCloseAndFiveSeconds() {
		// Neither a single part nor three parts forms a distance,interval pair, and building the
		// screen rewrites either one to the default 1,5.
		for (String description : new String[] {"3", "2,10,9"}) {
			app().settingDevice.setDevice_description(description);
			Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.settingTable);
			assertEquals("1,5", app().settingDevice.getDevice_description());
			assertEquals(screen.getString(R.string.setting_close), label(list, 1));
			assertEquals("5 secs", label(list, 4));
		}
	}

	@Test
	public void theOverDistanceToggleSetsAndClearsBitOne() {
		// Setting 2 already has another bit set, so the test also shows the toggle leaves that bit
		// alone: 2 becomes 3, and a second click makes it 2 again.
		app().settingDevice.setDevice_setting("2");
		Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.settingTable);
		toggle(list, 2).performClick();
		assertEquals("3", app().getDeviceByString(tag.uniqueID).getDevice_setting());
		assertTrue(toggle(list, 2).isChecked());
		toggle(list, 2).performClick();
		assertEquals("2", app().getDeviceByString(tag.uniqueID).getDevice_setting());
	}

	@Test
	public void theFindPhoneToggleWritesToAConnectedTagAndElseAsksToConnect() {
		Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.settingTable);
		ToggleButton find = toggle(list, 3);
		// While the tag is not connected, the click shows a dialog asking to connect, leaves the
		// toggle unchecked and keeps the setting at 0.
		find.performClick();
		assertEquals(screen.getString(R.string.setting_needconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(find.isChecked());
		assertEquals("0", app().getDeviceByString(tag.uniqueID).getDevice_setting());

		tag.didConnect(app(), service);
		BluetoothGatt gatt = TagWorld.answer(tag);
		// settingDevice must carry the connected tag for the toggle's write to reach it.
		app().settingDevice.setTag(tag);
		toggle(list, 3).performClick();
		// Turning the toggle on writes the two bytes 174,0 to the link-loss characteristic and
		// stores setting 2; turning it off writes 175,0 and stores setting 0.
		assertArrayEquals(new byte[] {(byte) 174, 0}, TagWorld.characteristic(gatt, ProximityManager.LINKLOSS_SERVICE_UUID).getValue());
		assertEquals("2", app().getDeviceByString(tag.uniqueID).getDevice_setting());
		toggle(list, 3).performClick();
		assertArrayEquals(new byte[] {(byte) 175, 0}, TagWorld.characteristic(gatt, ProximityManager.LINKLOSS_SERVICE_UUID).getValue());
		assertEquals("0", app().getDeviceByString(tag.uniqueID).getDevice_setting());
	}

	@Test
	public void helpOpensTheHelpPagesTheFeedbackMailAndAbout() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.helpTable);
		// Three rows: the help pages at 0, the feedback mail at 1 and about at 2.
		assertEquals(3, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		assertEquals(HelpDetailActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(1);
		// Row 1 sends an ACTION_SEND intent of mail type; its address, subject and body all come
		// from string resources.
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {help.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(help.getString(R.string.mailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(help.getString(R.string.mailBody), mail.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(list).performItemClick(2);
		assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_description), ((TextView) about.findViewById(R.id.lblDescription)).getText().toString());
		assertEquals(about.getString(R.string.about_website), ((TextView) about.findViewById(R.id.lblWebsite)).getText().toString());
	}

	@Test
	public void withoutAMailAppTheFeedbackRowSaysSo() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// With checkActivities on, startActivity throws when nothing resolves the intent, and that
		// is how the toast saying there is no mail app is reached.
		shadowOf(app()).checkActivities(true);
		shadowOf((ListView) help.findViewById(R.id.helpTable)).performItemClick(1);
		assertEquals(help.getString(R.string.feed_nomailapp), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that the pager holds five pages and returns the drawable resource the first page's
	 * image was made from; it reads the adapter's mListView directly.
	 */
	private static int firstPage(Activity pages) {
		ViewPager pager = (ViewPager) pages.findViewById(R.id.helpPager);
		assertEquals(5, pager.getAdapter().getCount());
		ImageView first = (ImageView) ((HelpDetailActivity.HelpAdapater) pager.getAdapter()).mListView.get(0);
		return shadowOf(first.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void helpPagesAreChosenByLanguage() {
		// The default locale is restored in finally so that later tests do not run in Chinese.
		Locale before = Locale.getDefault();
		try {
			// The default test locale gives the help_new images and Chinese gives the help images,
			// as the first page of each shows.
			assertEquals(R.drawable.help_new_01, firstPage(Robolectric.buildActivity(HelpDetailActivity.class).setup().get()));
			Locale.setDefault(Locale.CHINESE);
			assertEquals(R.drawable.help_01, firstPage(Robolectric.buildActivity(HelpDetailActivity.class).setup().get()));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void everyScreenInflatesItsMenuAndConsumesItsSettingsItem() {
		// Eleven screens, each built through its whole start-up lifecycle before its menu is
		// tried.
		Class<?>[] screens = {SplashActivity.class, DeviceListActivity.class, HomeActivity.class, AlarmActivity.class,
				ChoosAlarmActivity.class, LocationActivity.class, MyDeviceActivity.class, SettingActivity.class,
				HelpActivity.class, HelpDetailActivity.class, AboutActivity.class};
		for (Class<?> type : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) type).setup().get();
			// A RoboMenu gives onCreateOptionsMenu a menu to inflate into, so findItem can then
			// return the settings item.
			Menu menu = new RoboMenu(screen);
			assertTrue(screen.onCreateOptionsMenu(menu));
			// The screen's class name is the failure message, so a failure names the screen that
			// did not consume the settings item.
			assertTrue(type.getSimpleName(), screen.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		}
	}

	/** The words shown in a screen's header beside its buttons, the title left out. */
	private static String headerWords(Activity screen) {
		// Joins the texts with no separator; hidden children and the title label are skipped, so a
		// hidden button adds nothing.
		ViewGroup header = (ViewGroup) screen.findViewById(R.id.header);
		String words = "";
		for (int i = 0; i < header.getChildCount(); i++) {
			View child = header.getChildAt(i);
			if (child instanceof TextView && child.isShown() && child.getId() != R.id.lblTitle)
				words += ((TextView) child).getText();
		}
		return words;
	}

	@Test
	public void headerButtonsShowTheirWordsAndBackButtonsCloseTheirScreens() {
		// The device list header shows Scan, while the alarm screen header shows no words apart
		// from its title.
		assertEquals("Scan", headerWords(Robolectric.buildActivity(DeviceListActivity.class).setup().get()));
		assertEquals("", headerWords(Robolectric.buildActivity(AlarmActivity.class).setup().get()));
		// Each of these five screens shows Back in its header and is finishing once that button is
		// clicked.
		Class<?>[] screens = {ChoosAlarmActivity.class, MyDeviceActivity.class, SettingActivity.class, HelpActivity.class, AboutActivity.class};
		for (Class<?> type : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) type).setup().get();
			assertEquals(type.getSimpleName(), "Back", headerWords(screen));
			screen.findViewById(R.id.btnBack).performClick();
			assertTrue(type.getSimpleName(), screen.isFinishing());
		}
	}
}
