/*
 * Drives the settings screens end to end under Robolectric. Each test starts from a MainActivity
 * whose welcome and privacy dialogs are completed until the app reports a login. A screen is
 * reached by letting the app start an activity, reading the recorded intent with next() and
 * building that activity by hand. So each click that starts an activity has to be paired with its
 * next() call before anything else is started from the same screen. Cache files are written under
 * the external storage directory by file(), and dialogs and toasts are read through Robolectric's
 * shadows.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.settings.SettingsAboutUsActivity;
import com.zalnovel.come.activity.settings.SettingsActivity;
import com.zalnovel.come.activity.settings.SettingsAppDescriptionActivity;
import com.zalnovel.come.activity.settings.SettingsLanguageActivity;
import com.zalnovel.come.activity.settings.SettingsPrivacyPolicyActivity;
import com.zalnovel.come.activity.settings.SettingsTermsAndConditionsActivity;
import com.zalnovel.come.activity.settings.SettingsThemeActivity;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Issue 12: settings (J42-J46). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Replaced each time a settings change restarts MainActivity, so later steps open settings
	 * from the rebuilt activity and not from the stale one.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The tests put files under the external storage directory, so storage is reported as
		// mounted before MainActivity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The latest dialog after setup() is taken to be the welcome dialog; if another dialog
		// came later, findViewById would return null here.
		Dialog welcome = ShadowDialog.getLatestDialog();
		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Settings Sam");
		welcome.findViewById(R.id.next).performClick();
		// Clicking next replaces the latest dialog, so this lookup reaches the privacy dialog
		// rather than the welcome one.
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy).performClick();
		// Login completes asynchronously, so setUp blocks until ComeAPP.checkIsLogin() turns true
		// or until() fails the test.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		});
	}

	@Test
	public void changeLanguage() throws Exception {
		// The three arrays are parallel by index: clicking the row at i must give the home title
		// and settings label at the same i. For example, i = 1 is the traditional Chinese row,
		// "首頁" and "繁體中文".
		int[] rows = {R.id.language_en_wrapper, R.id.language_tc_wrapper, R.id.language_sc_wrapper};
		String[] homeTitles = {"Home", "首頁", "首页"};
		String[] labels = {"English", "繁體中文", "简体中文"};
		for (int i = 0; i < rows.length; i++) {
			SettingsActivity settings = settings(main);
			settings.findViewById(R.id.language_wrapper).performClick();
			SettingsLanguageActivity language = next(settings, SettingsLanguageActivity.class);
			language.findViewById(rows[i]).performClick();
			// Picking a language closes the language page; the restarted MainActivity is then read
			// from the intent that page recorded.
			assertTrue(language.isFinishing());
			main = next(language, MainActivity.class);
			assertEquals(homeTitles[i], text(main, R.id.common_activity_title_name));
			// settings(main) opens a fresh SettingsActivity from the restarted main, so the label
			// reflects the stored choice, not the old screen.
			assertEquals(labels[i], text(settings(main), R.id.language_value));
		}
	}

	@Test
	public void changeTheme() throws Exception {
		int[] rows = {R.id.theme1_wrapper, R.id.theme2_wrapper, R.id.theme3_wrapper, R.id.theme4_wrapper};
		// Each theme drawable is cast to ColorDrawable below, so a theme whose background is not a
		// plain color would make this test throw ClassCastException.
		int[] backgrounds = {R.drawable.theme_bg, R.drawable.theme_bg_blue, R.drawable.theme3_bg, R.drawable.theme4_bg};
		int[] labels = {R.string.activity_settings_theme1, R.string.activity_settings_theme2, R.string.activity_settings_theme3, R.string.activity_settings_theme4};
		for (int i = 0; i < rows.length; i++) {
			SettingsActivity settings = settings(main);
			settings.findViewById(R.id.theme_wrapper).performClick();
			SettingsThemeActivity theme = next(settings, SettingsThemeActivity.class);
			theme.findViewById(rows[i]).performClick();
			main = next(theme, MainActivity.class);
			int expected = ((ColorDrawable) main.getResources().getDrawable(backgrounds[i], null)).getColor();
			// The restarted main's window background must carry the same color as the theme's
			// drawable; comparing colors avoids depending on drawable identity.
			assertEquals(expected, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
			assertEquals(main.getString(labels[i]), text(settings(main), R.id.theme_value));
		}
	}

	@Test
	public void clearCache() throws Exception {
		// Each file() call needs a parent folder that does not yet exist, because mkdirs returns
		// false for an existing one and the assertion in file() would fail.
		File cached = file("Come/download/event/1/event_text_record.pdf");
		File song = file("Come/download/song/7/audio.come");
		SettingsActivity settings = settings(main);
		settings.findViewById(R.id.clear_cache_wrapper).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.clear_cache_data_msg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button queued on the main looper, so the toast and file
		// checks below see its result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.clear_cache_data_success), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// The event's numbered folder must be removed along with its file, not only emptied.
		assertFalse(cached.getParentFile().exists());
		// A downloaded song lies outside the event folder and must survive clearing the cache.
		assertTrue(song.exists());
	}

	@Test
	public void contactUs() throws Exception {
		SettingsActivity settings = settings(main);
		settings.findViewById(R.id.contact_us_wrapper).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser only wraps the real mail intent, which is carried in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Subject and body are present but empty in the mailto URI.
		assertEquals("mailto:contact@mail.example?subject=&body=", mail.getData().toString());
		assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aboutPages() throws Exception {
		SettingsActivity settings = settings(main);
		settings.findViewById(R.id.about_us_wrapper).performClick();
		SettingsAboutUsActivity about = next(settings, SettingsAboutUsActivity.class);
		// The about page must show the installed package's versionName with a "v" prefix;
		// assertNotNull guards against a build without one.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertNotNull(version);
		assertEquals("v" + version, text(about, R.id.app_version));

		about.findViewById(R.id.terms_and_conditions_wrapper).performClick();
		// Each click records an intent on about, and next(about, ...) consumes it at once. This
		// keeps the following click's intent first in the queue.
		assertEquals(html(R.string.terms_and_conditions_text), text(next(about, SettingsTermsAndConditionsActivity.class), R.id.terms_and_conditions_text));
		about.findViewById(R.id.privacy_policy_wrapper).performClick();
		assertEquals(html(R.string.privacy_policy_text), text(next(about, SettingsPrivacyPolicyActivity.class), R.id.privacy_policy_text));
		about.findViewById(R.id.app_description_wrapper).performClick();
		assertEquals(html(R.string.app_description_text), text(next(about, SettingsAppDescriptionActivity.class), R.id.app_description_text));
	}

	@Test
	public void defaultsMarksAndCancel() throws Exception {
		SettingsActivity settings = settings(main);
		// Right after login, the settings screen shows traditional Chinese and the second theme as
		// the defaults.
		assertEquals("繁體中文", text(settings, R.id.language_value));
		assertEquals(main.getString(R.string.activity_settings_theme2), text(settings, R.id.theme_value));
		settings.findViewById(R.id.language_wrapper).performClick();
		SettingsLanguageActivity language = next(settings, SettingsLanguageActivity.class);
		// Only the row of the current choice shows its check mark; the English mark is expected to
		// be GONE, not merely invisible.
		assertEquals(View.VISIBLE, language.findViewById(R.id.language_tc_check).getVisibility());
		assertEquals(View.GONE, language.findViewById(R.id.language_en_check).getVisibility());
		// Opening the theme page from the same settings activity works because the language intent
		// was already taken off the queue by next().
		settings.findViewById(R.id.theme_wrapper).performClick();
		SettingsThemeActivity theme = next(settings, SettingsThemeActivity.class);
		assertEquals(View.VISIBLE, theme.findViewById(R.id.theme2_check).getVisibility());
		assertEquals(View.GONE, theme.findViewById(R.id.theme4_check).getVisibility());

		theme.findViewById(R.id.theme4_wrapper).performClick();
		main = next(theme, MainActivity.class);
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, 7, 1, 1, 4007, 0);
		SearchResultSongMenuActivity menu = next(main, SearchResultSongMenuActivity.class);
		// After switching to the fourth theme, the song menu's window background is the color
		// value 0, which as ARGB is fully transparent.
		assertEquals(0, ((ColorDrawable) menu.getWindow().getDecorView().getBackground()).getColor());

		File cached = file("Come/download/event/2/event_text_record.pdf");
		settings = settings(main);
		settings.findViewById(R.id.clear_cache_wrapper).performClick();
		// Pressing the negative button must leave the cache untouched; the event file written just
		// above still has to exist after the looper idles.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cached.exists());
	}

	// ---- helpers ----

	/** Waits up to 30 s (the machine is shared). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Each TestSupport.waitFor call runs in turn and || stops at the first that returns true.
		// The assertion fails only when all three give false.
		assertTrue(TestSupport.waitFor(condition) || TestSupport.waitFor(condition) || TestSupport.waitFor(condition));
	}

	private SettingsActivity settings(Activity from) {
		// The transition manager starts settings from the given activity, and next() reads the
		// intent this records.
		ActivityTransitionManager.getInstance().goToSettingsActivity(from);
		return next(from, SettingsActivity.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each recorded start can be read
		// only once and in order.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// Robolectric only records the start, so the test builds the activity from that intent
		// itself. setup() takes it through create, start and resume, so its views and extras are
		// ready.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String html(int res) {
		// Html.fromHtml drops the markup, so the comparison is against the plain text the page is
		// expected to show.
		return Html.fromHtml(main.getString(res)).toString();
	}

	private static File file(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		assertTrue(f.getParentFile().mkdirs());
		FileOutputStream out = new FileOutputStream(f);
		// Three bytes give a non-empty file, so existence checks refer to real content.
		out.write(new byte[]{1, 2, 3});
		out.close();
		return f;
	}
}
