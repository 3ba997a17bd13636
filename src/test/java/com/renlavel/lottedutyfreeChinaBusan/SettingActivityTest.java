/*
 * Drives the settings screen: push changes are saved only after the confirm dialog's positive
 * button, and the location row opens the terms screen. Each test opens SettingActivity over the
 * shared "pref" preferences.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings saved on confirm, and the location terms screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Set up on construction; JUnit makes a new instance per test, so each test gets the current
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("pref", 0);

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
	}

	@Test
	public void pushOffConfirmedStoresN() {
		prefs.edit().putString("c2dmSetTing", "Y").putString("GPSSetTing", "Y").commit();
		SettingActivity s = open();
		// The push checkbox starts from the stored "Y".
		assertTrue(s.pushCheckBox.isChecked());

		s.pushCheckBox.performClick();
		s.findViewById(R.id.confirm_button).performClick();
		// Unchecking and pressing confirm alone stores nothing; the value changes only once the
		// dialog's positive button runs on the main looper.
		assertEquals("Y", prefs.getString("c2dmSetTing", null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// After confirming, push is "N" in the preferences and in LotteDfsApplication.sendOk,
		// GPSSetTing stays "Y" and login_check is set to "N".
		assertEquals("N", prefs.getString("c2dmSetTing", null));
		assertEquals("N", LotteDfsApplication.sendOk);
		assertEquals("Y", prefs.getString("GPSSetTing", null));
		assertEquals("N", prefs.getString("login_check", null));
	}

	@Test
	public void locationRowOpensTermsThatCloseOnBack() {
		open().findViewById(R.id.location).performClick();

		Intent terms = shadowOf(app).getNextStartedActivity();
		assertEquals(LocationTermActivity.class.getName(), terms.getComponent().getClassName());
		LocationTermActivity t = Robolectric.buildActivity(LocationTermActivity.class, terms).setup().get();
		// The title's back button finishes the terms screen.
		t.findViewById(R.id.title_back).performClick();
		assertTrue(t.isFinishing());
	}
}
