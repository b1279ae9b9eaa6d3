/*
 * Hosts a LayaConch5 game engine on an Android screen. The constructor publishes a static market
 * bundle and creates the engine. init configures it for a game URL and calls its onCreate, and the
 * lifecycle methods forward the host's onResume, onPause, onStop and onDestroy. The engine's view
 * comes from getGameView, and its events go to the listener given to setDelegate.
 */
package eldetia.game;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import eldetia.game.conch.ILayaEventListener;
import eldetia.game.conch.LayaConch5;

public class GameEngine {
	private final LayaConch5 mLayaGameEngine;
	private final Context mContext;

	public GameEngine(Context ctx) {
		mContext = ctx;
		// Runs before the engine is constructed, so the static bundle is already set when
		// LayaConch5 is created.
		initBridge();
		mLayaGameEngine = new LayaConch5(ctx);
	}

	public View getGameView() {
		return mLayaGameEngine.getAbsLayout();
	}

	public void init(String url) {
		mLayaGameEngine.setLocalizable(false);
		mLayaGameEngine.setIsPlugin(false);
		mLayaGameEngine.setGameUrl(url);
		mLayaGameEngine.setDownloadThreadNum(3);
		mLayaGameEngine.setAppCacheDir(getAppCacheDir(mContext));
		mLayaGameEngine.setAssetInfo(mContext.getAssets());
		mLayaGameEngine.setInterceptKey(false);
		// Called last, after every setting above has been applied to the engine.
		mLayaGameEngine.onCreate();
	}

	private void initBridge() {
		Bundle bundle = new Bundle();
		// 必须设置的参数
		bundle.putString("marketName", "LayaBridge");
		// 登录界面的背景颜色，某些渠道要求必须设置透明
		bundle.putInt("waitscreenbkcolor", 0x00000000);
		// 启动后是否直接显示平台, 1显示，0 不显示(直接进登录)
		bundle.putInt("enterplatformtype", 0);
		// 需要退到哪个页面，一般来说不需要设置
		bundle.putString("exitshowweburle", "");
		// 需要进入哪个游戏服务器，一般来说不需要设置
		bundle.putString("servername", "");
		// 内部充值，1，打开充值界面充值，2打开其他网站充值(需要复写getPayUrl)
		// 如果游戏不设置充值业务，直接默认就行
		bundle.putInt("paytype", 0);
		// 内部登录，1 有登录界面，2 无登录界面(需要复写getLoginUrl)
		bundle.putInt("logintype", 1);
		// 调用渠道充值，需要客户端代码中实现pem及私钥，渠道就默认走1充值方式:内部充值就行
		// 1，调用渠道充值接口
		// 2, paytype为1的情况下，调用内部充值(web充值获取网页html充值代码接口)
		bundle.putInt("chargetype", 0);
		LayaConch5.setMarketBundle(bundle);
	}

	public void setDelegate(ILayaEventListener layaEventListener) {
		mLayaGameEngine.setLayaEventListener(layaEventListener);
	}

	public void onResume() {
		mLayaGameEngine.onResume();
	}

	public void onPause() {
		mLayaGameEngine.onPause();
	}

	public void onStop() {
		mLayaGameEngine.onStop();
	}

	public void onDestroy() {
		mLayaGameEngine.onDestroy();
	}

	private String getAppCacheDir(Context ctx) {
		// external cache dir is null when external storage is unavailable
		File dir = ctx.getExternalCacheDir();
		String s = dir != null ? dir.toString() : null;
		// An unavailable cache directory therefore gives the engine an empty string, never null.
		if (s == null) {
			s = "";
		}
		return s;
	}

}
