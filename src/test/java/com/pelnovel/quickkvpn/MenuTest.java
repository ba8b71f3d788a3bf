/*
 * Tests the menu reached from home's menu icon and the About, privacy policy and proxy apps
 * screens it opens. It also tests the share button, the proxy app choices carried into the VPN
 * start, and the premium dialog. @Before launches the app so every test starts on home. tap clicks
 * a view of the top activity and returns what phone.run() gives back, while open_menu clicks the
 * home fragment's icon. box finds an app's CheckBox in the proxy screen by the package name that
 * ends its label.
 */
package com.pelnovel.quickkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.About_Activity;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Home_Menu;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Menu_Activity;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Privacy_Policy_Activity;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Proxy_Apps_Activity;
import com.pelnovel.quickkvpn.Dialog.Premium_dialog;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.fragment.Home_Screen;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.android.logic.CharonVpnService;

/** The settings menu, its screens, and the premium dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends On_Backend {

    @Before
    public void launch_app() {
        launch(phone);
    }

    private Activity tap(int id) {
        phone.top().findViewById(id).performClick();
        return phone.run();
    }

    private Activity open_menu() {
        phone.home().getView().findViewById(R.id.menu_icon).performClick();
        return phone.run();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    @Test
    public void each_menu_button_opens_its_screen_and_about_shows_the_fetched_settings() {
        assertTrue(open_menu() instanceof Menu_Activity);
        // The label reads LOGIN while Setting.isLogged is false; the end of the test checks LOGOUT
        // once it is true.
        assertEquals("LOGIN", text(R.id.nav_login));

        assertTrue(tap(R.id.aboutUs) instanceof About_Activity);
        // The About text is built from the version line and the four Setting fields filled at
        // start.
        assertEquals("Quick VPN 2.0.0\n\nCompany: " + Setting.company + "\nEmail: " + Setting.email
                + "\nWebsite: " + Setting.website + "\nContact: " + Setting.contact, text(R.id.text));
        phone.back();
        assertTrue(tap(R.id.privacyPolicy) instanceof Privacy_Policy_Activity);
        assertEquals(phone.app.getString(R.string.privacy_policy), text(R.id.text));
        phone.back();
        assertTrue(tap(R.id.adinfoButton) instanceof Proxy_Apps_Activity);
        phone.back();
        tap(R.id.ic_share);
        Intent share = phone.started.get(phone.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Share opens the app's store page with ACTION_VIEW rather than a chooser.
        assertEquals("http://play.google.com/store/apps/details?id=com.pelnovel.quickkvpn", share.getDataString());

        // cross_icon leaves the menu and returns to Home_Menu.
        assertTrue(tap(R.id.cross_icon) instanceof Home_Menu);
        // isLogged is static, so the finally resets it even when the assertion fails and keeps it
        // from reaching other tests.
        Setting.isLogged = true;
        try {
            open_menu();
            assertEquals("LOGOUT", text(R.id.nav_login));
        } finally {
            Setting.isLogged = false;
        }
    }

    @Test
    public void the_proxy_apps_choice_is_kept_and_reaches_the_vpn_profile() {
        // Installs a package named org.example.browser, with application info, so the proxy apps
        // screen has it to list.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(phone.app.getPackageManager()).installPackage(browser);
        open_menu();
        tap(R.id.adinfoButton);
        ((CompoundButton) phone.top().findViewById(R.id.enabled_all)).setChecked(false);
        ((CompoundButton) phone.top().findViewById(R.id.exclude_this_app)).setChecked(true);
        // Only the browser is ticked; the app's own package stays unticked, as the check after
        // reopening shows.
        box(browser.packageName).setChecked(true);
        phone.back();
        // Reopening the screen reads the saved choices back, so the checks show they were stored
        // and not only held by the old views.
        tap(R.id.adinfoButton);
        assertTrue(box(browser.packageName).isChecked());
        assertFalse(box(phone.app.getPackageName()).isChecked());
        phone.back();
        // Two backs: from the proxy screen to the menu, and from the menu to home.
        phone.back();

        phone.home().getView().findViewById(R.id.home_fragment_icon).performClick();
        phone.later(Duration.ofMillis(200));
        Intent profile = started(phone, CharonVpnService.class).get(0);
        // The selected_apps and excluded_app extras of the first CharonVpnService intent carry the
        // proxy choices.
        assertEquals(List.of(browser.packageName), profile.getStringArrayListExtra("selected_apps"));
        assertEquals(phone.app.getPackageName(), profile.getStringExtra("excluded_app"));
    }

    private CheckBox box(String packageName) {
        ViewGroup apps = phone.top().findViewById(R.id.apps);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View box = apps.getChildAt(i);
            // Labels end with a newline and then the package name, so a package whose name merely
            // ends the same way does not match.
            if (box instanceof CheckBox && ((CheckBox) box).getText().toString().endsWith("\n" + packageName)) {
                return (CheckBox) box;
            }
        }
        // Fails the test and names the missing package.
        throw new AssertionError(packageName + " is not listed");
    }

    @Test
    public void the_premium_dialog_opens_from_home_and_closes() {
        phone.home().getView().findViewById(R.id.vip_btn).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof Premium_dialog && premium.isShowing());
        premium.findViewById(R.id.premium_close).performClick();
        assertFalse(premium.isShowing());
        // Closing without paying leaves the static pay_done flag false.
        assertFalse(Home_Screen.pay_done);
    }
}
