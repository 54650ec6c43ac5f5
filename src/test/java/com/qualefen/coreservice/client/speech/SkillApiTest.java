/*
 * Tests SkillApi against a SpeechService and a CoreService registered with AppLauncher, with a
 * local ReportServer receiving OrionBase's uploads through HTTP proxy settings. Each test calls
 * connect(), which records "connected" through apiListener, so every expected list starts with it.
 * Later listener events are tagged by onMain when they run off the main thread. setUp resets
 * singletons by reflection and starts a fresh server before registering the services. tearDown
 * drains pending uploads before stopping that server and clearing the proxy properties.
 */
package com.qualefen.coreservice.client.speech;

import static com.qualefen.base.ReportServerRequests.filesOf;
import static com.qualefen.base.ReportServerRequests.idleUploads;
import static com.qualefen.base.ReportServerRequests.proxyTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.base.OrionBase;
import com.qualefen.base.OrionBaseCore;
import com.qualefen.base.config.Constants;
import com.qualefen.base.upload.UploadManager;
import com.qualefen.coreservice.client.ApiListener;
import com.qualefen.coreservice.client.hardware.RobotCore;
import com.qualefen.coreservice.client.listener.TextListener;
import com.qualefen.coreservice.client.listener.ToneListener;
import com.qualefen.coreservice.client.robotsetting.RobotSettingApi;
import com.qualefen.coreservice.client.speech.entity.TTSEntity;
import com.qualefen.coreservice.service.CoreService;
import com.qualefen.speechasrservice.SpeechService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reports.ReportServer;
import reports.ReportServer.Part;
import reports.ReportServer.Request;

/**
 * SkillApi against the speech-service stand-in, with the robot's settings from the core-service
 * stand-in (through RobotCore) and OrionBase's uploads going to the report-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SpeechService speech = new SpeechService();
    private final SkillApi api = new SkillApi();
    private final List<String> heard = new ArrayList<>();
    /**
     * A new server is started for each test on a free port (0), so the proxy target changes
     * between tests.
     */
    private ReportServer reports;

    private final ApiListener apiListener = new ApiListener() {
        @Override
        public void handleApiDisabled() {
        }

        @Override
        public void handleApiConnected() {
            heard.add("connected");
        }

        @Override
        public void handleApiDisconnected() {
        }
    };

    /** OrionBase starts once per process: an earlier test's start is dropped. */
    @Before
    public void setUp() throws Exception {
        // Clears both OrionBase's core instance and the upload manager singleton, so connect()
        // starts them again against this test's server.
        ReflectionHelpers.setStaticField(OrionBaseCore.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UploadManager.class, "singleton", null);
        reports = new ReportServer(0);
        reports.start();
        // Paired with tearDown, which clears http.proxyHost and http.proxyPort.
        proxyTo(reports.getPort());
        AppLauncher.registerCoreService(new CoreService(new File("stubs/robot-state.json")));
        AppLauncher.registerSpeechService(speech);
        RobotCore.init(app);
        // Idled so that RobotCore is connected before the setting below is written through
        // RobotSettingApi.
        shadowOf(Looper.getMainLooper()).idle();
        // the robot is in its cloud's test environment
        RobotSettingApi.getInstance().setRobotString("robot_setting_system_environment", "1");
    }

    /** The SDK's upload worker outlives the test: what it holds goes to this test's server. */
    @After
    public void tearDown() throws Exception {
        // Runs before stop() so that queued uploads reach this test's server rather than the next
        // test's.
        idleUploads();
        reports.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Reset because connect() sets it from the environment setting written in setUp.
        Constants.BUILD_TYPE_UNIT_TEST = false;
    }

    private void connect() {
        api.connectApi(app, apiListener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Appends " off the main thread" unless the caller is on the main looper, so the expected
     * lists also check which thread each callback ran on.
     */
    private String onMain(String event) {
        return event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread");
    }

    @Test
    public void connectReadsTheZoneAndEnvironmentStartsOrionBaseAndBinds() {
        RobotSettingApi.getInstance().setRobotString("robot_settings_cloud_server_zone", "jp");
        connect();
        // The zone written before connect becomes the global zone, and the environment "1" written
        // in setUp turns BUILD_TYPE_UNIT_TEST on.
        assertEquals("jp", Constants.GLOBAL_ZONE);
        assertTrue(Constants.BUILD_TYPE_UNIT_TEST);
        assertTrue(OrionBase.isInitialized());
        assertTrue(api.isApiConnectedService());
        assertEquals(Arrays.asList("connected"), heard);
    }

    @Test
    public void textsAreSpokenWithStartThenCompleteOnTheMainThread() {
        connect();
        TextListener listener = new TextListener() {
            @Override
            public void onStart() {
                heard.add(onMain("start"));
            }

            @Override
            public void onError() {
                heard.add(onMain("error"));
            }

            @Override
            public void onComplete() {
                heard.add(onMain("complete"));
            }
        };
        api.playText("你好", listener);
        TTSEntity entity = new TTSEntity(null, "欢迎光临");
        api.playText(entity, listener);
        // a JSON text is refused before it reaches the service
        api.playText("{\"text\":\"hi\"}", listener);
        shadowOf(Looper.getMainLooper()).idle();
        // UUID.fromString throws unless the entity now carries a sid in UUID form.
        UUID.fromString(entity.getSid());
        // The two spoken texts each give start then complete, while the JSON text gives only an
        // error, and all of them run on the main thread.
        assertEquals(Arrays.asList("connected", "start", "complete", "start", "complete", "error"), heard);
        // The entity reaches the service with its sid, while the plain string is logged without
        // one.
        assertEquals(Arrays.asList("says: 你好", "says: 欢迎光临 (sid " + entity.getSid() + ")"), speech.received());
    }

    @Test
    public void tonesArePlayedAndCompletedAndMusicReachesTheService() {
        connect();
        api.playTone("StartListen", new ToneListener() {
            @Override
            public void onStart() {
                heard.add(onMain("start"));
            }

            @Override
            public void onComplete() {
                heard.add(onMain("complete"));
            }
        });
        // The music call has no listener, so only the service's log shows it, together with its
        // loop and audio-focus flags.
        api.playMusicByLocalPath("/sdcard/music/welcome.mp3", true, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected", "start", "complete"), heard);
        assertEquals(Arrays.asList("tone: StartListen",
                "music: /sdcard/music/welcome.mp3 (loop: true, audio focus: false)"), speech.received());
    }

    @Test
    public void recognitionModesReadBackAndTextQueriesComeBackToTheCallback() {
        connect();
        api.setRecognizable(false);
        api.setRecognizeMode(false);
        assertFalse(api.isRecognizable());
        assertFalse(api.isRecognizeContinue());
        api.setRecognizeModeNew(true, true);
        assertTrue(api.isRecognizeContinue());
        assertEquals(0, api.getTtsPlayStatus());

        api.registerCallBack(new SkillCallback() {
            @Override
            public void onVolumeChange(int volume) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onSpeechParResult(String content) {
                heard.add("result " + content);
            }

            @Override
            public void onQueryEnded(int code) {
                heard.add("ended " + code);
            }
        });
        // The assertion follows without idling the looper, so the callback is expected to have the
        // text as its partial result and an end code of 0 straight away.
        api.queryByText("带我去前台");
        assertEquals(Arrays.asList("connected", "result 带我去前台", "ended 0"), heard);
    }

    @Test
    public void loggedCallsAreWrittenToTheApiLogAndReachTheReportServer() throws Exception {
        connect();
        api.playText("你好", null);
        api.setRecognizable(true);
        api.queryByText("几点了");
        api.playMusicByLocalPath("/sdcard/music/welcome.mp3", false, true, null);
        // Flushes the upload queue so that the server has every request before it is read.
        idleUploads();

        List<String> actions = new ArrayList<>();
        for (Request request : reports.getRequests()) {
            for (Part part : filesOf(request)) {
                // Only parts whose file name ends in ".api" hold the logged calls, as a JSON
                // object with an "apis" array. Each entry's actionId is the method name, in call
                // order across all requests.
                if (part.fileName.endsWith(".api")) {
                    JSONArray apis = new JSONObject(part.body).getJSONArray("apis");
                    for (int i = 0; i < apis.length(); i++) {
                        actions.add(apis.getJSONObject(i).getString("actionId"));
                    }
                }
            }
        }
        assertEquals(Arrays.asList("playText", "setRecognizable", "queryByText", "playMusicByLocalPath"), actions);
    }
}
