/*
 * Each test launches MainActivity with the file permissions granted and calls StartGame through
 * Js.call. It then builds the LayaRuntimeActivity from the intent StartGame started. Game messages
 * are fed in through LayaBridge. Results are read from view visibility, from whether the activity
 * is finishing and from the NavigateTo lines in the React Native JS log, whose type field carries
 * a numeric result code. close destroys the game activity so it does not outlive its test.
 */
package com.dortaria;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltetro.laya_runtime.LayaRuntimeActivity;
import com.jaltetro.laya_runtime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import eldetia.game.Market.LayaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartGame opens the Laya runtime screen; the game's messages come through the market. */
@RunWith(RobolectricTestRunner.class)
public class LayaTest {
    /**
     * Last game activity built; close destroys it after each test.
     */
    private ActivityController<LayaRuntimeActivity> game;

    @Before
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        if (game != null) {
            game.destroy();
        }
    }

    private LayaRuntimeActivity startGame() {
        // timeout is passed as a double, the way JS numbers arrive through the bridge.
        Js.call("StartGame", "platform", "laya", "url", "https://hldz.me/game/index.js", "timeout", 5000.0);
        // The intent StartGame started; building the activity from it passes its extras on.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LayaRuntimeActivity.class.getName(), started.getComponent().getClassName());
        game = Robolectric.buildActivity(LayaRuntimeActivity.class, started).setup();
        return game.get();
    }

    private static void gameSends(String json) {
        // Delivers the JSON as the game would; idling lets the main-thread handling finish before
        // the test checks.
        new LayaBridge().LP_sendMessageToPlatform(json);
        ShadowLooper.idleMainLooper();
    }

    private static boolean posted(String type) {
        // Looks for the NavigateTo line with the given type; the closing quote keeps type 1 from
        // matching 101 or 102.
        return ShadowLog.getLogsForTag("ReactNativeJS").toString()
                .contains("NavigateTo, {uri={\"link\": \"hldz://hldz.me/gameruntime?type=" + type + "\"}}");
    }

    @Test
    public void loadingScreenCountsSecondsUntilTheGameLoads() throws Exception {
        LayaRuntimeActivity activity = startGame();
        // The init callback reported 0 in the runtime's log.
        assertTrue(Js.logged("LayaConch5", "LP_InitCallback 0"));
        View container = activity.findViewById(R.id.container);
        // The game view stays hidden while loading.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertNotNull(((TextView) activity.findViewById(R.id.loadingTitle)).getTypeface());
        TextView counter = activity.findViewById(R.id.loadingTime);
        // The counter ticks once a second; await waits for the first tick.
        Js.await(() -> counter.getText().toString().equals("正在加载游戏 1 s"));

        // gameload must reveal the game and hide the background.
        gameSends("{\"type\":\"gameload\"}");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bg).getVisibility());
        // Running past the 5000 ms timeout after loading must neither close the screen nor post
        // timeout 101.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertFalse(posted("101"));
    }

    @Test
    public void exitAndUnloadPostTheirTypeAndClose() {
        LayaRuntimeActivity activity = startGame();
        // gameexit posts type 1 and finishes the screen.
        gameSends("{\"type\":\"gameexit\"}");
        assertTrue(posted("1"));
        assertTrue(activity.isFinishing());
        // Destroyed before the second start, since startGame overwrites game.
        game.destroy();

        activity = startGame();
        // gameunload posts type 102 and finishes the screen.
        gameSends("{\"type\":\"gameunload\"}");
        assertTrue(posted("102"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noLoadBeforeTheTimeoutPostsTimeout() {
        LayaRuntimeActivity activity = startGame();
        // No gameload within the 5000 ms timeout gives type 101 and a finished screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(posted("101"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPlatformOrUrlPostsInvalidInputAndOtherPlatformsNothing() {
        // A missing platform posts invalid input, type 100.
        Js.call("StartGame", "url", "https://hldz.me/game/index.js");
        assertTrue(posted("100"));
        // Cleared so that the next check cannot be met by the line above.
        ShadowLog.clear();
        // A missing url also posts 100.
        Js.call("StartGame", "platform", "laya");
        assertTrue(posted("100"));
        ShadowLog.clear();
        // An unknown platform starts nothing and posts nothing.
        Js.call("StartGame", "platform", "cocos", "url", "https://hldz.me/game/index.js");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("ReactNativeJS").isEmpty());
    }
}
