/*
 * Drives the account screens end to end under Robolectric, against the stub server, through their
 * views: building activities, typing and clicking. Each test starts with TestSupport.setUp, then
 * follows intents from one screen to the next with next, and passes finished screens' results back
 * with back. The api method talks to the server directly over HTTP to create accounts or read what
 * the server holds, bypassing the app. logIn instead uses the app's UserRequest and then records
 * the session in ComeAPP. E-mails built from System.nanoTime keep accounts distinct when several
 * tests share one server.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.settings.SettingsActivity;
import com.zalnovel.come.activity.user.EditUserAgeActivity;
import com.zalnovel.come.activity.user.EditUserDisplaynameActivity;
import com.zalnovel.come.activity.user.EditUserGenderActivity;
import com.zalnovel.come.activity.user.ForgottenPasswordActivity;
import com.zalnovel.come.activity.user.LoginSignupActivity;
import com.zalnovel.come.activity.user.LogoutActivity;
import com.zalnovel.come.activity.user.MyProfileActivity;
import com.zalnovel.come.activity.user.UserCompleteAccountActivity;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.sp.SPSetting;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		// The animator scale and the player are static and would otherwise carry over from an
		// earlier test in the same JVM.
		TestSupport.setUp();
	}

	/**
	 * With nobody logged in, MainActivity opens the welcome dialog at setup. A guest name leads to
	 * the privacy dialog, and agreeing there logs in as a guest.
	 */
	@Test
	public void guestStart() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());

		welcome.findViewById(R.id.next).performClick();
		// An empty name is refused with a toast before any request is sent.
		assertEquals(main.get().getString(R.string.please_input_nickname_tip), ShadowToast.getTextOfLatestToast());

		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Guest Gil");
		welcome.findViewById(R.id.next).performClick();
		Dialog privacy = ShadowDialog.getLatestDialog();
		privacy.findViewById(R.id.agree_privacy_policy).performClick();
		// The guest login answers asynchronously, so the main looper must keep running until its
		// callback sets the login flag.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
		assertTrue(ComeAPP.checkIsGuestLogin());
		assertEquals("Guest Gil", ComeAPP.getUserData().displayname());

		// Pausing and resuming MainActivity must not bring the welcome dialog back once someone is
		// logged in.
		main.pause().resume();
		assertFalse(welcome.isShowing());
	}

	// J2: the welcome dialog's "to login" → e-mail login with "remember me"; the next login screen is pre-filled
	@Test
	public void emailLoginRemembered() throws Exception {
		String email = newAccount(new JSONObject().put("displayname", "Lena"), "pw-j2");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.to_login).performClick();
		LoginSignupActivity login = next(main.get(), LoginSignupActivity.class);
		type(login, R.id.login_email_input, email);
		type(login, R.id.login_password_input, "pw-j2");
		// Ids are clicked in the order given, so remember-me is checked before login is pressed.
		click(login, R.id.remember_me_check, R.id.login_btn);
		assertTrue(TestSupport.waitFor(loggedIn(true)));
		assertFalse(ComeAPP.checkIsGuestLogin());
		assertEquals("Lena", ComeAPP.getUserData().displayname());
		assertEquals(login.getString(R.string.login_success), toast());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		ComeAPP.userLogout();
		// A new login screen after logout is filled from what remember-me stored: the box is
		// checked and both fields are filled.
		LoginSignupActivity again = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.remember_me_check)).isChecked());
		assertEquals(email, text(again, R.id.login_email_input));
		assertEquals("pw-j2", text(again, R.id.login_password_input));
	}

	// J3: sign-up tab with the optional radios → privacy policy → logged in; the server holds the choices
	@Test
	public void emailSignUp() throws Exception {
		String email = "acct" + System.nanoTime() + "@mail.example";
		LoginSignupActivity a = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		click(a, R.id.signup_tab);
		type(a, R.id.signup_email_input, email);
		type(a, R.id.signup_password_input, "pw-j3");
		type(a, R.id.signup_displayname_input, "Sam");
		// radio_male is clicked, then radio_female. The check below expects Female, so the later
		// click in the group is the one saved.
		click(a, R.id.radio_male, R.id.radio_female, R.id.radio_age_group2, R.id.radio_religion_group3, R.id.signup_btn);
		// The privacy dialog appears only after the sign-up answer, and the user is not logged in
		// until it is agreed to.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy) != null;
			}
		}));
		assertFalse(ComeAPP.checkIsLogin());
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy).performClick();
		// Agreeing logs in at once, with no further wait.
		assertTrue(ComeAPP.checkIsLogin());
		assertFalse(ComeAPP.checkIsGuestLogin());
		assertEquals("Sam", ComeAPP.getUserData().displayname());
		assertEquals(email, SPSetting.getInstance().getRememberedUsername());
		// The stored password must differ from the typed text.
		assertNotEquals("pw-j3", SPSetting.getInstance().getLoginUserPassword());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Logs in again over HTTP to read the user data as the server holds it.
		JSONObject user = api("userLogin", new JSONObject().put("data", new JSONObject().put("email", email).put("password", "pw-j3")), null)
				.getJSONObject("data").getJSONObject("user_data");
		// The three fields are joined into one string so a failure shows all of them at once.
		assertEquals("Female|group2|group3", user.getString("gender") + "|" + user.getString("age_range") + "|" + user.getString("religion"));
	}

	// J4: "forgotten password" → a known address gets the "sent" toast
	@Test
	public void forgottenPassword() throws Exception {
		String email = newAccount(new JSONObject(), "pw-j4");
		LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		click(login, R.id.forgotten_password_btn);
		ForgottenPasswordActivity f = next(login, ForgottenPasswordActivity.class);
		type(f, R.id.forgotten_password_email_input, email);
		click(f, R.id.send_email_btn);
		// The toast comes only after the server answers, so it is polled.
		assertTrue(TestSupport.waitFor(toastIs(f.getString(R.string.activity_forgotten_password_email_sent_message))));
	}

	// J5: a guest's profile offers "complete account"; the e-mail and password set there log in later
	@Test
	public void guestCompletesAccount() throws Exception {
		long guestId = logIn(null, null, "Guest Gus");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// A guest has no e-mail, so the profile shows "--".
		assertEquals("--", text(profile, R.id.email_value));
		// The alert's positive button opens the complete-account screen. Its click is handled
		// through the main looper, so the looper is idled before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		UserCompleteAccountActivity c = next(profile, UserCompleteAccountActivity.class);
		String email = "acct" + System.nanoTime() + "@mail.example";
		type(c, R.id.email_edit, email);
		type(c, R.id.password_edit, "pw-j5");
		click(c, R.id.rightButtonWrapper);
		// Waits for the screen to finish after its request returns, then hands its result to the
		// profile, which then shows the new e-mail.
		back(profile, c);
		assertEquals(c.getString(R.string.set_your_email_and_password_success), toast());
		assertEquals(email, text(profile, R.id.email_value));
		// Logging in with the new e-mail and password gives the guest's own user id, not a new
		// account.
		assertEquals(guestId, logIn(email, "pw-j5", null));
	}

	// J6: Settings → logout: server session gone, MainActivity (welcome dialog) logged out, player service told to stop
	@Test
	public void logoutFromSettings() throws Exception {
		logIn(newAccount(new JSONObject(), "pw-j6"), "pw-j6", null);
		// Takes the first cookie in the app's persistent store as the session token that api sends
		// as COME_AUTH.
		String token = new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().get(0).getValue();
		// The token must work before logout, so the later error can only come from the logout.
		assertEquals("success", api("listUserCommonPlaylists", new JSONObject(), token).getString("status"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.logout_btn);
		LogoutActivity logout = next(settings, LogoutActivity.class);
		// Moves the looper clock on by 250 ms so work that the logout screen posts with a delay
		// can run.
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertTrue(TestSupport.waitFor(loggedIn(false)));
		assertTrue(logout.isFinishing());
		// The same token is now refused with an error code instead of a success status.
		assertEquals(20000, api("listUserCommonPlaylists", new JSONObject(), token).getInt("error_code"));

		// Robolectric only records the service start, so the service is built from that intent to
		// check that it stops itself.
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlayerForegroundService.ACTION_STOP_FOREGROUND, stop.getAction());
		PlayerForegroundService service = Robolectric.buildService(PlayerForegroundService.class, stop).create().startCommand(0, 0).get();
		assertTrue(shadowOf(service).isStoppedBySelf());

		Intent toMain = shadowOf(logout).getNextStartedActivity();
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// MainActivity is built from the intent the logout screen started. Being logged out, it
		// shows the welcome dialog with its name input.
		Robolectric.buildActivity(MainActivity.class, toMain).setup();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing() && welcome.findViewById(R.id.displayname_input) != null);
	}

	// J7: profile shows the user; display name, gender, age range and picture changed through their screens
	@Test
	public void editProfile() throws Exception {
		// The display name, gender and age range are set at sign-up on the server, so the profile
		// must show them without any edit.
		String email = newAccount(new JSONObject().put("displayname", "Mia").put("gender", "Male").put("age_range", "group1"), "pw-j7");
		long uid = logIn(email, "pw-j7", null);
		MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals("Mia|" + email + "|Male|" + p.getString(R.string.age_group1), text(p, R.id.displayname_value) + "|"
				+ text(p, R.id.email_value) + "|" + text(p, R.id.gender_value) + "|" + text(p, R.id.age_value));
		assertEquals(null, ((ImageView) p.findViewById(R.id.profile_image)).getDrawable());

		// Each edit screen is opened from the profile, saved with rightButtonWrapper, and its
		// result is passed back. The profile then shows the new values checked below.
		click(p, R.id.displayname_wrapper);
		EditUserDisplaynameActivity name = next(p, EditUserDisplaynameActivity.class);
		type(name, R.id.displayname_edit, "Mia Two");
		click(name, R.id.rightButtonWrapper);
		back(p, name);
		click(p, R.id.gender_wrapper);
		EditUserGenderActivity gender = next(p, EditUserGenderActivity.class);
		click(gender, R.id.female_radio, R.id.rightButtonWrapper);
		back(p, gender);
		click(p, R.id.age_wrapper);
		EditUserAgeActivity age = next(p, EditUserAgeActivity.class);
		click(age, R.id.radio_age_group3, R.id.rightButtonWrapper);
		back(p, age);
		assertEquals("Mia Two|Female|" + p.getString(R.string.age_group3),
				text(p, R.id.displayname_value) + "|" + text(p, R.id.gender_value) + "|" + text(p, R.id.age_value));

		click(p, R.id.profile_pic_wrapper);
		// Confirming the alert sends an ACTION_GET_CONTENT intent. The test answers it as a picker
		// would, with the URI of a 40×30 red PNG in the cache directory.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = new File(p.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(image);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// The upload starts from the picker result. The success toast marks its end, and the new
		// picture id is then read from ComeAPP.
		assertTrue(TestSupport.waitFor(toastIs(p.getString(R.string.upload_user_profile_image_success))));
		long picId = ComeAPP.getUserData().user_profile_pic_id();
		assertTrue(picId > 0);
		assertTrue(((ImageView) p.findViewById(R.id.profile_image)).getDrawable() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(DocumentRequest.getInstance().downloadUserProfileUrl(picId)).openConnection();
		// The server serves the stored picture as image/jpeg, although a PNG was picked.
		assertEquals("image/jpeg", c.getContentType());

		// Sent with only the user id, editUserProfile returns the profile as stored, which must
		// hold every edit and the picture id.
		JSONObject user = api("editUserProfile", new JSONObject().put("logined_user_id", uid), null).getJSONObject("data");
		assertEquals("Mia Two|Female|group3|" + picId, user.getString("displayname") + "|" + user.getString("gender") + "|"
				+ user.getString("age_range") + "|" + user.getLong("user_profile_pic_id"));
	}

	// rules of J2/J3: empty inputs, the server's message for a wrong password, an e-mail already taken
	@Test
	public void loginAndSignUpRefusals() throws Exception {
		String email = newAccount(new JSONObject(), "pw-r1");
		LoginSignupActivity a = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		// Empty e-mail, then empty password: each is refused with a toast and no request.
		click(a, R.id.login_btn);
		assertEquals(a.getString(R.string.please_input_email_tip), toast());
		type(a, R.id.login_email_input, email);
		click(a, R.id.login_btn);
		assertEquals(a.getString(R.string.please_input_password_tip), toast());
		type(a, R.id.login_password_input, "wrong");
		click(a, R.id.login_btn);
		// The wrong-password text comes from the server rather than from a string resource, so it
		// is compared literally.
		assertTrue(TestSupport.waitFor(toastIs("Wrong email or password")));
		assertFalse(ComeAPP.checkIsLogin());

		click(a, R.id.signup_tab);
		type(a, R.id.signup_email_input, email);
		type(a, R.id.signup_password_input, "pw");
		click(a, R.id.signup_btn);
		// The nickname is checked before sending, so the taken e-mail is only reported once a name
		// is given.
		assertEquals(a.getString(R.string.please_input_nickname_tip), toast());
		type(a, R.id.signup_displayname_input, "Twin");
		click(a, R.id.signup_btn);
		assertTrue(TestSupport.waitFor(toastIs(a.getString(R.string.email_occupied_msg))));
		assertFalse(ComeAPP.checkIsLogin());
	}

	// rules of J4/J5/J7: reset address without "@", taken e-mail for a guest, empty display name, no age range
	@Test
	public void accountFormRefusals() throws Exception {
		String taken = newAccount(new JSONObject(), "pw-r2");
		ForgottenPasswordActivity f = Robolectric.buildActivity(ForgottenPasswordActivity.class).setup().get();
		// An address without @ is refused locally, with the input hint shown as the toast.
		type(f, R.id.forgotten_password_email_input, "no-at-sign");
		click(f, R.id.send_email_btn);
		assertEquals(f.getString(R.string.activity_forgotten_password_email_input_hint), toast());

		// A guest must be logged in for the complete-account screen to have an account to
		// complete.
		logIn(null, null, "Guest Rae");
		UserCompleteAccountActivity c = Robolectric.buildActivity(UserCompleteAccountActivity.class).setup().get();
		type(c, R.id.email_edit, taken);
		type(c, R.id.password_edit, "pw");
		click(c, R.id.rightButtonWrapper);
		assertTrue(TestSupport.waitFor(toastIs(c.getString(R.string.email_occupied_msg))));
		// The screen stays open after the server refuses, so the user can try another address.
		assertFalse(c.isFinishing());

		EditUserDisplaynameActivity name = Robolectric.buildActivity(EditUserDisplaynameActivity.class).setup().get();
		type(name, R.id.displayname_edit, "");
		click(name, R.id.rightButtonWrapper);
		assertEquals(name.getString(R.string.activity_my_profile_edit_displayname_empty_msg), toast());

		EditUserAgeActivity age = Robolectric.buildActivity(EditUserAgeActivity.class).setup().get();
		// Every age radio is unchecked so that none is selected, whatever the screen selected on
		// opening.
		for (int id : new int[]{R.id.radio_age_group1, R.id.radio_age_group2, R.id.radio_age_group3, R.id.radio_age_group4}) {
			((RadioButton) age.findViewById(id)).setChecked(false);
		}
		click(age, R.id.rightButtonWrapper);
		assertEquals(age.getString(R.string.activity_my_profile_edit_age_empty_msg), toast());
		assertFalse(age.isFinishing());
	}

	/** Creates an e-mail account on the server (the app untouched); returns its e-mail. */
	private static String newAccount(JSONObject data, String password) throws Exception {
		String email = "acct" + System.nanoTime() + "@mail.example";
		// The fields go under "data" together with the e-mail and password. put adds them to the
		// caller's own object.
		JSONObject r = api("userSignUpLogin", new JSONObject().put("data", data.put("email", email).put("password", password)), null);
		assertEquals("success", r.getString("status"));
		return email;
	}

	/** Logs in through the app's own UserRequest (as guest when email is null) and records it as the app's screens do. */
	private static long logIn(String email, String password, String guestName) throws Exception {
		// A one-element array lets the anonymous handler hand the response back to this method.
		final JSONObject[] got = new JSONObject[1];
		RSJsonHttpResponseHandler h = new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The base handler's own success handling runs first, then the response is kept.
				super.onSuccess(statusCode, headers, response);
				got[0] = response;
			}
		};
		if (email == null) {
			UserRequest.getInstance().userGuestLogin(RuntimeEnvironment.getApplication(), guestName, h);
		} else {
			UserRequest.getInstance().userLogin(RuntimeEnvironment.getApplication(), email, password, h);
		}
		// Runs the main looper until the handler has received the response.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return got[0] != null;
			}
		}));
		JSONObject data = got[0].getJSONObject("data");
		// Stores the same session values the screens store after a login. For a guest, e-mail and
		// password are null and the guest flag is set.
		ComeAPP.setUserData(JSONUser.parse(data.getJSONObject("user_data")));
		ComeAPP.setIsLogin(true);
		ComeAPP.setIsGuestLogin(email == null);
		ComeAPP.setUserLoginEmail(email);
		ComeAPP.setUserLoginPassword(password);
		ComeAPP.setLoginUserID(data.getLong("user_id"));
		return data.getLong("user_id");
	}

	private static JSONObject api(String name, JSONObject body, String token) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the JSON body. The token, when
		// given, goes as the COME_AUTH cookie.
		HttpURLConnection c = (HttpURLConnection) new URL(WebPath.BASE_URL + "api/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			c.setRequestProperty("Cookie", "COME_AUTH=" + token);
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		// The delimiter \A makes Scanner return the whole response body as one token.
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	/** The activity that the given one started last, created from that intent. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// setup takes the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Waits until the child screen finishes and hands its result to the parent, as Android would. */
	private static void back(Activity parent, final Activity child) throws Exception {
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return child.isFinishing();
			}
		}));
		// Only RESULT_OK is accepted, so a refused save fails here.
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// The child's own starting intent is passed so the shadow can match it to the parent's
		// request and deliver the result as Android would.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, int... ids) {
		// Ids are clicked in the order given, which matters when several of them belong to one
		// radio group.
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polled by waitFor: true once the latest toast has exactly this text.
	 */
	private static Callable<Boolean> toastIs(final String s) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Polled by waitFor: true once ComeAPP's login state equals the given value.
	 */
	private static Callable<Boolean> loggedIn(final boolean in) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ComeAPP.checkIsLogin() == in;
			}
		};
	}
}
