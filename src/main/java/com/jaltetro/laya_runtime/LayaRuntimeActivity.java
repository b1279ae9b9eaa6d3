/*
 * Hosts a game engine full screen behind a loading screen and reports how the session ends to one
 * static delegate. start passes a URL and a millisecond timeout, and onCreate builds the engine
 * from them. onCreate then attaches the engine's view hidden, sized to a 1080x1920 stage, and
 * starts a one-second ticker and a one-shot timeout, both routed through the static WeakHandler.
 * "gameload" reveals the game, "gameexit" or "gameunload" notifies the delegate and finishes, and
 * the timeout finishes only if the game was never shown.
 */
package com.jaltetro.laya_runtime;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import eldetia.game.GameEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class LayaRuntimeActivity extends AppCompatActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_TIMEOUT = "timeout";

    /**
     * The timeout is in milliseconds, since onCreate passes it straight to sendMessageDelayed;
     * overridePendingTransition(0, 0) suppresses the launch animation.
     */
    public static void start(Activity activity, String url, double timeout) {
        Intent i = new Intent(activity, LayaRuntimeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(KEY_URL, url);
        i.putExtra(KEY_TIMEOUT, timeout);
        activity.startActivity(i);
        activity.overridePendingTransition(0, 0);
    }

    private GameEngine mEngine;
    /**
     * Static, so one delegate serves every instance; exit and unload callbacks null it afterwards,
     * so setDelegate must be called again to hear about the next launch, while a timeout leaves it
     * registered.
     */
    private static LayaRuntimeDelegate sDelegate;
    /**
     * Replaced by each onCreate that receives a URL; being public and static, any code in the
     * process can post LAYA_MESSAGE strings to it.
     */
    public static WeakHandler sHandler;
    private boolean showView = false;
    private Timer timer;

    public static void setDelegate(LayaRuntimeDelegate delegate) {
        sDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_laya_runtime);

        String url = getIntent().getStringExtra(KEY_URL);
        // Falls back to 30 * 1000 = 30000 ms when the extra is absent.
        double timeout = getIntent().getDoubleExtra(KEY_TIMEOUT, 30 * 1000);

        // Without a URL nothing is set up and mEngine and timer stay null, which is why the
        // lifecycle methods and onDestroy check them.
        if (url != null) {
            // Created first because the timer task and the timeout below both post through it.
            sHandler = new WeakHandler(this);
            mEngine = new GameEngine(this);
            mEngine.init(url);

            // Bouncing logo: both animators move it between its current offset and 100 px higher,
            // repeating forever in reverse mode.
            ImageView logo = (ImageView) findViewById(R.id.logo);
            float y = logo.getTranslationY();
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(logo, "translationY", y, y - 100).setDuration(750);
            anim1.setRepeatCount(ObjectAnimator.INFINITE);
            anim1.setRepeatMode(ObjectAnimator.REVERSE);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(logo, "translationY", y - 100, y).setDuration(450);
            anim2.setRepeatCount(ObjectAnimator.INFINITE);
            anim2.setRepeatMode(ObjectAnimator.REVERSE);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anim1).after(anim2);
            animatorSet.start();

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/STYuanti-SC-Regular.ttf");
            TextView title = (TextView) findViewById(R.id.loadingTitle);
            title.setTypeface(tf);
            TextView loadingTime = (TextView) findViewById(R.id.loadingTime);
            loadingTime.setTypeface(tf);

            setGameView(mEngine.getGameView());
            timer = new Timer();
            // Runs immediately and then every 1000 ms on the Timer's own thread, so it only posts
            // a message and the handler updates the TextView.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sHandler.sendEmptyMessage(WeakHandler.TIMER);
                }
            }, 0, 1000);

            // E.g. a timeout of 30000.0 becomes a 30000 ms delay; the message is not removed when
            // the game loads, so the handler's showView check keeps it from closing a running
            // game.
            Message msg = sHandler.obtainMessage();
            msg.what = WeakHandler.TIMEOUT;
            sHandler.sendMessageDelayed(msg, (long) timeout);
        }
    }

    /**
     * Fits the stage ratio 1080/1920 = 0.5625: width fills the screen and height follows, unless
     * that overflows. E.g. a 1200x1920 screen gives height floor(1200/0.5625) = 2133 > 1920, so
     * height becomes 1920 and width 1080.
     */
    private void setGameView(View view) {
        WindowManager windowManager = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int height;
        int width;
        double stageWidth = 1080;
        double stageHeight = 1920;
        double screenProp = stageWidth / stageHeight;
        width = metrics.widthPixels;
        height = (int) Math.floor(width / screenProp);
        if (height > screenHeight) {
            height = screenHeight;
            width = (int) (height * screenProp);
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
        container.addView(view);
        // Stays hidden until showGameView, leaving the loading background in front.
        container.setVisibility(View.INVISIBLE);
    }

    private void showGameView() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.bg).setVisibility(View.INVISIBLE);
        showView = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEngine != null) {
            mEngine.onResume();
        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
        if (mEngine != null) {
            mEngine.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEngine != null) {
            mEngine.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mEngine != null) {
            mEngine.onDestroy();
        }
        // Stops the ticker thread, which would otherwise keep posting TIMER messages after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key release skips Activity's default back handling, so only handler
        // messages end this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued messages, including the delayed timeout, don't keep a
     * destroyed activity reachable; each branch drops the message once it is collected.
     */
    public static class WeakHandler extends Handler {
        public static final int LAYA_MESSAGE = 1;
        public static final int TIMER = 2;
        public static final int TIMEOUT = 3;
        /**
         * Post-increment makes the first tick display 0 s.
         */
        int timerCount = 0;
        private final WeakReference<LayaRuntimeActivity> mActivity;

        private WeakHandler(LayaRuntimeActivity activity) {
            mActivity = new WeakReference<LayaRuntimeActivity>(activity);
            timerCount = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            LayaRuntimeActivity activity = mActivity.get();
            super.handleMessage(msg);
            // The message object must be a JSON string with a "type" field; bad JSON or a missing
            // field only logs a JSONException, and unknown types are ignored.
            if (activity != null && msg.what == LAYA_MESSAGE) {
                String jsonMsg = (String) msg.obj;
                try {
                    JSONObject info = new JSONObject(jsonMsg);
                    String type = (String) info.get("type");
                    switch (type) {
                        case "gameload":
                            activity.showGameView();
                            break;
                        case "gameexit":
                            if (sDelegate != null) {
                                sDelegate.onGameExit();
                                sDelegate = null;
                            }
                            activity.finish();
                            break;
                        case "gameunload":
                            if (sDelegate != null) {
                                sDelegate.onGameUnload();
                                sDelegate = null;
                            }
                            activity.finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (activity != null && msg.what == TIMER) {
                TextView tv = (TextView) activity.findViewById(R.id.loadingTime);
                tv.setText("正在加载游戏 " + timerCount++ + " s");
            }
            if (activity != null && msg.what == TIMEOUT) {
                // Finishes only if "gameload" never arrived; a late timeout after that does
                // nothing.
                if (!activity.showView) {
                    if (sDelegate != null) {
                        sDelegate.onGameTimeout();
                    }
                    activity.finish();
                }
            }
        }
    }

    public interface LayaRuntimeDelegate {
        void onGameExit();

        void onGameUnload();

        void onGameTimeout();
    }
}
