package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.pj.medical.activity.GuidePageActivity;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;

/** Open the app, swipe the guide pages, go to the login screen. */
public class StartTest extends JobTest {

	@Test
	public void guidePagesLeadToLogin() {
		GuidePageActivity guide = start(GuidePageActivity.class, null);
		View flow = guide.findViewById(R.id.advertising_viewflow);
		View toLogin = guide.findViewById(R.id.tologin);
		assertTrue(toLogin == null || !toLogin.isShown());
		swipe(flow, 400, 50, 300);
		View button = null;
		for (View v : flow.getTouchables()) {
			if (v.getId() == R.id.tologin && v.isShown()) {
				button = v;
			}
		}
		assertTrue("the last page shows the login button", button != null);
		button.performClick();
		LoginActivity login = next(LoginActivity.class);
		System.out.println("reached " + login.getClass().getSimpleName());
		assertTrue(guide.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginusernameet).getVisibility());
	}
}
