/*
 * Drives one scripted session through the app and prints, rather than asserts, what each screen
 * shows. The backend is started once from stubs/backend/data before the single test and stopped
 * after it. The test builds a Phone and waits for the fetched settings. It then walks through
 * launch, the update dialog, auto-connect, traffic, the disconnect prompt, a server change, the
 * menu screens, share and the premium dialog. Last, it relaunches with the backend stopped, so
 * home must come from the cached server list. The private helpers read views of the top activity
 * (phone.top()) or the home fragment (phone.home()) and print them through say.
 */
package com.pelnovel.quickkvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.quickkvpn.Application_Class.MyApplication;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import backend.Backend;

/**
 * The app's start (README): runs the backend stand-in on stubs/backend/data, launches the
 * manifest's launcher activity under Robolectric with Phone playing the phone, and prints what the
 * screens show as a user goes through them. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Shared by both class hooks; start_backend must run before start, and the test also stops it
     * itself before the second launch.
     */
    private static HttpServer backend;
    private Phone phone;

    @BeforeClass
    public static void start_backend() throws Exception {
        backend = Backend.start(Phone.BACKEND_PORT, Paths.get("stubs/backend/data"));
    }

    @AfterClass
    public static void stop_backend() {
        backend.stop(0);
    }

    @Test
    public void start() {
        phone = new Phone();
        say("== App start (MyApplication), backend " + Constant.API_URL);
        // Polls up to 10000 ms for both the settings answer (company) and the update answer
        // (version_name), because the prints below read the static Setting fields directly and
        // they fill asynchronously.
        phone.await(() -> Setting.company != null && Setting.version_name != null, 10000);
        say("settings: company %s, email %s, website %s, contact %s; ads: banner %s, interstitial %s, native %s",
                Setting.company, Setting.email, Setting.website, Setting.contact,
                Setting.isAdmobBannerAd, Setting.isAdmobInterAd, Setting.isAdmobNativeAd);
        say("update info: version %d (%s) \"%s\" %s", Setting.version, Setting.version_name, Setting.description, Setting.url);
        say("interstitial preloaded: %s", MyApplication.mInterstitialAd != null);

        say("\n== Launch: the launcher activity");
        // On this first launch the wait condition is phone::run_services itself, so services are
        // run while waiting; the relaunch at the end checks the cached list instead.
        launch(phone::run_services);
        Dialog update = ShadowDialog.getLatestDialog();
        // getLatestDialog can be null or an older dismissed dialog, so the update dialog is only
        // described and cancelled when one is actually showing.
        if (update != null && update.isShowing()) {
            say("update dialog: %s | %s | %s | %s", text(update.findViewById(R.id.app_name)), text(update.findViewById(R.id.t1)),
                    text(update.findViewById(R.id.t2)), text(update.findViewById(R.id.t3)));
            // Cancelled so the dialog does not stay over home while the rest of the session taps
            // home views.
            update.findViewById(R.id.cancel).performClick();
        }
        // Prints home's state, server, traffic, banner and cached best server in one line.
        home("home (auto-connect on first show)");
        // Advances time so the Connect screen opens, prints it, then backs out to home.
        connected_screen();
        // The phone's traffic counters move on; home samples them every second while connected.
        ShadowTrafficStats.setTotalRxBytes(3500000);
        ShadowTrafficStats.setTotalTxBytes(250000);
        phone.later(Duration.ofSeconds(1));
        home("home a second later");

        say("\n== Tap connect while connected: asks first");
        // With the VPN up, the connect icon opens an AlertDialog instead of disconnecting at once.
        tap(R.id.home_fragment_icon);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is named by its title, or by its message when it has no title, plus the
        // native ad headline when its layout holds one.
        say("dialog: %s%s", shadowOf(ask).getTitle() != null ? shadowOf(ask).getTitle() : shadowOf(ask).getMessage(),
                ask.findViewById(R.id.ad_headline) != null ? " (with native ad \"" + text(ask.findViewById(R.id.ad_headline)) + "\")" : "");
        // The positive button confirms the disconnect; phone.run() then brings up the next screen,
        // which screen() prints before going back home.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run();
        screen();
        phone.back();
        home("home");

        say("\n== Tap connect");
        tap(R.id.home_fragment_icon);
        home("home");
        connected_screen();

        say("\n== Change server");
        tap(R.id.location_address_layout);
        // Only rows the RecyclerView has laid out are its children, so the loop sees the visible
        // rows.
        RecyclerView list = phone.top().findViewById(R.id.recyclerView);
        View pick = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            say("row: %s %s, %s, %s%s", flag(row.findViewById(R.id.server_flag)), text(row.findViewById(R.id.server_name)),
                    text(row.findViewById(R.id.server_city)), text(row.findViewById(R.id.server_latency)),
                    row.findViewById(R.id.server_best).getVisibility() == View.VISIBLE ? "  [best]" : "");
            // The first row whose best marker is hidden becomes the pick, so selecting it takes
            // the non-best path.
            if (pick == null && row.findViewById(R.id.server_best).getVisibility() != View.VISIBLE) {
                pick = row;
            }
        }
        say("pick %s", text(pick.findViewById(R.id.server_name)));
        pick.performClick();
        phone.run();
        connected_screen();

        say("\n== Settings menu");
        tap(R.id.menu_icon);
        say("menu: %s", texts(phone.top().findViewById(android.R.id.content)));
        // Each of the three menu buttons opens a screen whose whole text is printed before going
        // back to the menu.
        for (int id : new int[]{R.id.aboutUs, R.id.privacyPolicy, R.id.adinfoButton}) {
            phone.top().findViewById(id).performClick();
            phone.run();
            say("%s: %s", phone.top().getClass().getSimpleName(), texts(phone.top().findViewById(android.R.id.content)));
            phone.back();
        }
        phone.top().findViewById(R.id.ic_share).performClick();
        phone.run();
        // phone.started keeps launched intents in order; the last one is the share intent, and its
        // data URI is printed.
        say("share opens %s", phone.started.get(phone.started.size() - 1).getData());
        phone.back();

        say("\n== VIP");
        tap(R.id.vip_btn);
        Dialog premium = ShadowDialog.getLatestDialog();
        say("premium dialog: %s", texts(premium.findViewById(android.R.id.content)));
        premium.findViewById(R.id.premium_close).performClick();
        // Prints true once premium_close has dismissed the dialog.
        say("closed: %s", !premium.isShowing());

        say("\n== Disconnect, then a second start with the backend stopped");
        // Disconnects through the same confirm dialog. The backend is then stopped and the top
        // activity finished, so the relaunch cannot fetch anything new.
        tap(R.id.home_fragment_icon);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run();
        phone.back();
        backend.stop(0);
        phone.top().finish();
        phone.run();
        // This launch waits only for a non-empty server list, which with the backend down must
        // come from the cache.
        launch(() -> !Api_Response_Service.response_model_from_api.isEmpty());
        home("home from the cache");
    }

    /** Launches the app; the phone waits until the server list is in before it opens home. */
    private void launch(BooleanSupplier list_in) {
        // Prints the short class name of the component in the manifest's launch intent before the
        // phone launches it.
        say("launcher: %s", phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()).getComponent().getShortClassName());
        phone.launch(list_in);
    }

    private void tap(int id) {
        // Clicks a view of the home fragment, then phone.run() carries out what the click queued.
        phone.home().getView().findViewById(id).performClick();
        phone.run();
    }

    private void connected_screen() {
        // Idles the main looper for 300 ms and then lets the phone advance another 300 ms, giving
        // the delayed Connect screen time to open before it is printed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        phone.later(Duration.ofMillis(300));
        screen();
        phone.back();
        home("home");
    }

    private void screen() {
        Activity top = phone.top();
        say("%s screen: %s %s %s", top.getClass().getSimpleName(), text(top.findViewById(R.id.state)),
                flag(top.findViewById(R.id.flag)), text(top.findViewById(R.id.country)));
    }

    private void home(String label) {
        View view = phone.home().getView();
        // The banner container belongs to the host activity, not the fragment, so it is looked up
        // on phone.top(); it counts as shown once it has any child.
        ViewGroup banner = phone.top().findViewById(R.id.banner);
        say("%s: %s | server %s %s | down %s%s up %s%s | banner %s | best server %s", label, text(view.findViewById(R.id.play)),
                flag(view.findViewById(R.id.flag_icon)), text(view.findViewById(R.id.server_country)),
                text(view.findViewById(R.id.down_speed)), text(view.findViewById(R.id.down_speed_type)),
                text(view.findViewById(R.id.upload_speed)), text(view.findViewById(R.id.upload_speed_type)),
                banner.getChildCount() > 0 ? "shown" : "none", shared_prefrence.getBestServer_after_calculation() == null
                        ? "none" : shared_prefrence.getBestServer_after_calculation().getCountry());
    }

    private static String flag(ImageView view) {
        // Phone.drawable gives the resource id shown by the ImageView, and its entry name, such as
        // flag_us, is printed in brackets.
        return "[" + view.getResources().getResourceEntryName(Phone.drawable(view)) + "]";
    }

    private static String text(View view) {
        // String.valueOf turns a null text into the word null instead of throwing.
        return String.valueOf(((TextView) view).getText());
    }

    /**
     * Walks the view tree depth first, quoting each TextView's text followed by a space, while
     * other leaves add nothing. Buttons extend TextView, so their labels are included.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\" ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void say(String format, Object... args) {
        System.out.println(String.format(format, args));
    }
}
