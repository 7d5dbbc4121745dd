package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantManifestPermissions(RuntimeEnvironment.getApplication());
	}

	@Test
	public void guestStart() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());

		welcome.findViewById(R.id.next).performClick();
		assertEquals(main.get().getString(R.string.please_input_nickname_tip), ShadowToast.getTextOfLatestToast());

		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Guest Gil");
		welcome.findViewById(R.id.next).performClick();
		Dialog privacy = ShadowDialog.getLatestDialog();
		privacy.findViewById(R.id.agree_privacy_policy).performClick();
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
		assertTrue(ComeAPP.checkIsGuestLogin());
		assertEquals("Guest Gil", ComeAPP.getUserData().displayname());

		main.pause().resume();
		assertFalse(welcome.isShowing());
	}
}
