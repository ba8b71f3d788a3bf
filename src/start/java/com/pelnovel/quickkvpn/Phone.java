package com.pelnovel.quickkvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Home_Menu;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.fragment.Home_Screen;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.strongswan.android.logic.VpnStateService;

/**
 * Plays the phone's part for the app under Robolectric, which runs nothing the app starts: it runs
 * the services the app starts (one instance each until stopped), answers binds to VpnStateService,
 * opens the activities the app starts (stopping the one below, which resumes when the top one
 * finishes), and lets the main looper and the clock run.
 */
public class Phone {
    /** The backend stand-in's port, from the app's own backend setting. */
    public static final int BACKEND_PORT = URI.create(Constant.API_URL).getPort();

    public final Application app = RuntimeEnvironment.getApplication();
    public final VpnStateService vpnStateService;
    /** Every intent the app started an activity or service with, in order, also other apps'. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Bottom to top; the last one is top().
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Activities that reached resume. Only these are paused and stopped when they close.
     */
    private final Set<Activity> shown = new HashSet<>();
    /**
     * Restarted, not just resumed, when they come back to the top.
     */
    private final Set<Activity> stopped = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services, so every onStartCommand gets a new id.
     */
    private int startId;

    public Phone() {
        // One instance for the whole Phone. Every bind gets its binder, so the app and the test
        // see the same state.
        vpnStateService = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), vpnStateService.onBind(null));
        // As on a phone, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Runs what the app has started until nothing is left; gives the top activity. */
    public Activity run() {
        // Repeats until a pass finds no service, no new activity and no finished one, since each
        // of these can start the others.
        boolean busy = true;
        while (busy) {
            idle();
            busy = run_services();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
                busy = true;
            }
            // |= keeps a true already set by the services or by new activities.
            busy |= close_finished();
        }
        return top();
    }

    /** Runs the services started so far and ends the stopped ones; true when there were any. */
    public boolean run_services() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // One instance per class, as on a phone: a second start only calls onStartCommand
            // again.
            if (service == null) {
                service = Robolectric.buildService(load(name, Service.class), intent).create();
                services.put(name, service);
            }
            service.get().onStartCommand(intent, 0, ++startId);
            // What each start posts runs before the next service starts.
            idle();
            any = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
            any = true;
        }
        // Loops over a copy, since removing from values() while iterating it would throw
        // ConcurrentModificationException.
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.values().remove(service);
                service.destroy();
                any = true;
            }
        }
        return any;
    }

    /**
     * Opens an activity of the app. Another app's screen (a browser, the store) is only kept, but one
     * that was asked for a result, the VPN consent, is answered OK as a user would.
     */
    public Activity open(Intent intent) {
        started.add(intent);
        if (intent.getComponent() == null) {
            // Only the first pending for-result request is answered for each such intent.
            ShadowActivity.IntentForResult asked = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (asked != null) {
                // receiveResult runs the asking activity's onActivityResult with RESULT_OK.
                shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, null);
            }
            return top();
        }
        // Taken before the new controller is added, because top() changes then.
        Activity below = top();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), intent).create();
        activities.add(controller);
        // An activity that finishes in onCreate, such as Splash, is never started or shown.
        // close_finished destroys it later.
        if (!controller.get().isFinishing()) {
            if (below != null && !below.isFinishing()) {
                // One below a translucent screen stays visible, so it is only paused.
                ActivityController<? extends Activity> under = activities.get(activities.size() - 2).pause();
                if (!translucent(controller.get())) {
                    under.stop();
                    stopped.add(below);
                }
            }
            controller.start().postCreate(null).resume().visible();
            shown.add(controller.get());
        }
        idle();
        return controller.get();
    }

    /**
     * Taps the app's icon: opens the launcher activity and runs the services it starts, then waits
     * until ready() before it opens the activities it starts.
     */
    public Activity launch(BooleanSupplier ready) {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run_services();
        // On a timeout, await gives false and launch goes on anyway, after up to 15 s.
        await(ready, 15000);
        return run();
    }

    /** The back key on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return run();
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private boolean close_finished() {
        boolean any = false;
        // Runs from the top down, so removing index i leaves the lower indices valid.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean was_top = i == activities.size() - 1;
                // remove runs for every finished activity, so shown keeps no destroyed ones. Only
                // a shown top is still resumed. One below is already paused or stopped.
                if (shown.remove(controller.get()) && was_top) {
                    controller.pause().stop();
                }
                controller.destroy();
                activities.remove(i);
                if (was_top && !activities.isEmpty()) {
                    // A stopped one goes through restart before resume, as on a phone. One that
                    // was only paused, under a translucent screen, just resumes.
                    ActivityController<? extends Activity> under = activities.get(activities.size() - 1);
                    (stopped.remove(under.get()) ? under.restart() : under).resume();
                }
                any = true;
            }
        }
        return any;
    }

    private static boolean translucent(Activity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        // False when the theme doesn't set windowIsTranslucent.
        boolean translucent = attributes.getBoolean(0, false);
        attributes.recycle();
        return translucent;
    }

    /** The home screen, when the top activity is Home_Menu. */
    public Home_Screen home() {
        // Throws ClassCastException when the top activity is not Home_Menu.
        return (Home_Screen) ((Home_Menu) top()).getSupportFragmentManager().findFragmentById(R.id.frame_menu);
    }

    /** The drawable resource an image view shows, itself or as a bitmap. */
    public static int drawable(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        // Uses the bitmap's resource id when the drawable itself wasn't created from one.
        return id > 0 ? id : shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on, with what is due running, then runs what was started. */
    public Activity later(Duration duration) {
        // Moves the looper's clock, so delayed posts within the duration fire.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        return run();
    }

    /** Waits for work on other threads (network, pings) to reach the main looper; false on timeout. */
    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock time, since the other threads run in real time, not on the looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Sleeping lets the other threads progress. idle() then runs what they posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            idle();
        }
        return true;
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            // asSubclass throws ClassCastException when the class is not of that type.
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
