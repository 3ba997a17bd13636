/*
 * Installs two packages so that AuthManager sees several login types, then drives LoginButton's
 * chooser dialog. It checks each row's title and background, that picking an app row starts an
 * activity in the matching package, and that the cancel row only closes the dialog.
 */
package com.kakao.loginbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kakao.AuthManager;
import com.kakao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginButtonTest {

    @Test
    public void severalTypesShowTheChooserWhoseRowsLogInAndWhoseCancelCloses() {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.kakao.talk", "com.kakao.story"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Both packages are installed before AuthManager.init, so the button has several login
            // types to offer and shows the chooser instead of logging in directly.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        AuthManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginButton button = new LoginButton(activity);
        activity.setContentView(button);
        // Runs posted layout and setup work before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        // Expected rows, in order: the two installed apps' accounts, another account, then cancel.
        int[] titles = {R.string.com_kakao_kakaotalk_account, R.string.com_kakao_kakaostory_account,
                R.string.com_kakao_other_kakaoaccount, R.string.com_kakao_account_cancel};
        assertEquals(titles.length, rows.getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView row = (TextView) rows.getView(i, null, dialog.getListView());
            assertEquals(app.getString(titles[i]), row.getText().toString());
            // Only the last row, index 3, uses the cancel background; the other three share the
            // account background.
            assertEquals(i == 3 ? R.drawable.kakao_cancel_button_background : R.drawable.kakao_account_button_background,
                    shadowOf(row.getBackground()).getCreatedFromResId());
        }
        // Row 1 is the second installed package's account, so the started activity must target
        // that package.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("com.kakao.story", shadowOf(app).getNextStartedActivity().getPackage());

        button.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 3 is cancel: it dismisses the dialog and queues no activity.
        shadowOf(dialog).clickOnItem(3);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
