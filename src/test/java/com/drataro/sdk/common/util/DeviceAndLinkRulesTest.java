/*
 * Robolectric checks of PhoneState and PMSUtil on an emulated device: answers when mobile network
 * info is absent, OS version parsing, and the link rewrite applied to message HTML.
 */
package com.drataro.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndLinkRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void noMobileRadioAndNoRunningTaskAnswerFalse() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info for TYPE_MOBILE means there is no mobile radio. get3GState must answer
		// false, and the connection log must be written, without failing.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

		assertFalse(PhoneState.get3GState(app));
		new File("/sdcard").mkdir(); // a device has it; the SDK's connection log goes there
		new FileUtil().getConnectLogUtil(app, 2); // the connection-lost line reads both radios
		// No task of the app runs in the test environment, so isRunnedApp answers false.
		assertFalse(PMSUtil.isRunnedApp(app));
	}

	@Test
	public void releaseWithoutMinorPartCountsAsMinorZero() {
		// The emulated release is 15 with no minor part, and both version checks pass as they
		// would for 15.0.
		assertEquals("15", PhoneState.getOsVersion());
		assertTrue(PhoneState.isAvailablePush());
		assertTrue(PhoneState.isNotificationNewStyle());
	}

	@Test
	public void linkTextWithDollarOrBackslashIsKept() {
		// The href is replaced with the numbered click link. The $ and backslash in the link text
		// stay as written, although a Java regex replacement string would treat both specially.
		assertEquals("<a href=\"click://1\">Pay $5 \\ now</a>", PMSUtil.replaceLink("<a href=\"x.html\">Pay $5 \\ now</a>"));
	}
}
