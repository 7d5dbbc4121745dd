/*
 * Checks that login state set through ComeAPP's static setters is what a LocalSetting created
 * afterwards reads back. It then checks that ComeAPP.userLogout clears the login and guest flags,
 * the user and the e-mail for instances created after it.
 */
package com.zalnovel.come;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.model.LocalSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComeAPPTest {

	@Test
	public void loginStateSurvivesIntoFreshLocalSettingUntilLogout() throws Exception {
		// The test relies on the application starting logged out.
		assertFalse(ComeAPP.checkIsLogin());
		ComeAPP.setIsLogin(true);
		ComeAPP.setIsGuestLogin(true);
		ComeAPP.setLoginUserID(7);
		ComeAPP.setUserLoginEmail("ann@example.com");
		ComeAPP.setUserData(JSONUser.parse(new JSONObject("{\"user_id\":7,\"displayname\":\"Ann\"}")));

		LocalSetting fresh = new LocalSetting();
		assertTrue(fresh.isLogin());
		assertTrue(fresh.isGuestLogin());
		assertEquals(7, fresh.getLoginUserID());
		assertEquals("ann@example.com", fresh.getLoginUserEmail());
		assertEquals(7, fresh.getUser().user_id());

		ComeAPP.userLogout();
		// A new instance is built after logout, so its values come from the state left by
		// userLogout.
		fresh = new LocalSetting();
		assertFalse(fresh.isLogin());
		assertFalse(fresh.isGuestLogin());
		assertNull(fresh.getUser());
		assertNull(fresh.getLoginUserEmail());
	}
}
