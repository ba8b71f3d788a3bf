package com.pelnovel.quickkvpn;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mukesh.countrypicker.Country_Flag_Picker;

import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.fragment.Home_Screen;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the tests share: the backend stand-in on a copy of stubs/backend/data that a test may
 * change, and a phone on the app with its statics as a new process has them. A test class that
 * extends it has the backend running from before each app start, the shipped data and a phone at
 * each test, and auto-connect off.
 */
public abstract class On_Backend {
    /**
     * Shared by every test of the class; it is started once before them and stopped after them.
     */
    static HttpServer backend;
    static Path data;
    protected Phone phone;

    @BeforeClass
    public static void start_backend_for_the_class() throws IOException {
        start_backend();
    }

    @AfterClass
    public static void stop_backend_for_the_class() {
        stop_backend();
    }

    @Before
    public void fresh_data_and_phone() throws IOException {
        // Data comes first because the phone's start already fetches from the backend.
        reset_data();
        phone = fresh_phone();
        // This must follow fresh_phone, which turns auto-connect on for the app start.
        Constant.isEnableAutoConnect = false;
    }

    static void start_backend() throws IOException {
        // Each start makes a new temp directory and points data at it, so files written before a
        // restart stay in the old directory.
        data = Files.createTempDirectory("backend");
        // The data is filled before the server starts, so even its first answer has the shipped
        // data.
        reset_data();
        backend = Backend.start(Phone.BACKEND_PORT, data);
    }

    /** The shipped data again, after a test changed it. */
    static void reset_data() throws IOException {
        // This path is relative to the working directory, so the tests must run from the folder
        // that holds stubs.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/backend/data"))) {
            for (Path file : files) {
                // Each shipped file is overwritten; a file a test added that is not shipped stays.
                Files.copy(file, data.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void stop_backend() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        backend.stop(0);
    }

    static JSONObject read(String action) throws IOException, JSONException {
        // An action's answer is the file named after it, e.g. read("get_servers") reads
        // get_servers.json.
        return new JSONObject(Files.readString(data.resolve(action + ".json")));
    }

    static void write(String action, Object json) throws IOException {
        // This writes json.toString(), so a String goes in as is and an empty string gives an
        // empty answer.
        Files.writeString(data.resolve(action + ".json"), json.toString());
    }

    /**
     * A phone on the app as a new process has it, once its start has the settings and update info
     * from the backend, which runs from before the app start.
     */
    static Phone fresh_phone() {
        try {
            // A new process has no local receivers; the screens of earlier tests would keep theirs.
            Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
            receivers.setAccessible(true);
            receivers.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Thrown if the library has no such field; every test then fails here.
            throw new IllegalStateException(e);
        }
        VpnProfileControlActivity.mService = null;
        Api_Response_Service.response_model_from_api = null;
        // It is set before new Phone() so that the app start sees auto-connect on.
        Constant.isEnableAutoConnect = true;
        Phone phone = new Phone();
        // This waits until the start's backend answers have set both, or until the wait runs out.
        phone.await(() -> Setting.isAdmobNativeAd && Setting.version_name != null, 10000);
        return phone;
    }

    /** Launches the app and lets the server list come in before home opens; gives home. */
    static Home_Screen launch(Phone phone) {
        phone.launch(phone::run_services);
        return phone.home();
    }

    /** Launches the app, taps connect and comes back home from Connect; gives home. */
    static Home_Screen launch_connected(Phone phone) {
        launch(phone).getView().findViewById(R.id.home_fragment_icon).performClick();
        phone.run();
        phone.later(Duration.ofMillis(200));
        phone.back();
        return phone.home();
    }

    /** The flag the country picker gives a country. */
    static int flag_of(String country) {
        return new Country_Flag_Picker.Builder().with(RuntimeEnvironment.getApplication()).build().getCountryByName(country).getFlag();
    }

    /** The intents of the app's own component cls that it started, newest last. */
    static List<Intent> started(Phone phone, Class<?> cls) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : phone.started) {
            // Intents with no component are skipped, and only the exact class matches, not a
            // subclass.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                intents.add(intent);
            }
        }
        return intents;
    }
}
