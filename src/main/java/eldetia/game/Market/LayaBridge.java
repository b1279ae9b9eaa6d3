/*
 * Adapts the Laya platform interface for this game, with most hooks left empty. Initialisation
 * reports result code 0 straight back through the shared LayaPlatformCallback singleton. Messages
 * for the platform are passed as LAYA_MESSAGE messages to the static handler that
 * LayaRuntimeActivity exposes.
 */
package eldetia.game.Market;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.jaltetro.laya_runtime.LayaRuntimeActivity;

import eldetia.game.PlatformInterface.LayaPlatformCallback;
import eldetia.game.PlatformInterface.LayaPlatformInterface;

public class LayaBridge implements LayaPlatformInterface {

	@Override
	public void LP_onCreate(Context context) {

	}

	@Override
	public void LP_Init(Context context) {
		Log.e("LAYA", "LP_Init: " );
		// Reports code 0 synchronously, before LP_Init returns, so the callback runs on whatever
		// thread called LP_Init.
		LayaPlatformCallback.GetInstance().LP_InitCallback(0);

	}

	@Override
	public void LP_Login(String caller) {

	}

	@Override
	public void LP_SwitchUser(String caller) {

	}

	@Override
	public void LP_Logout(String caller) {

	}

	@Override
	public void LP_Recharge(String caller) {

	}

	@Override
	public void LP_OnDestroy() {

	}

	@Override
	public void LP_EnterPlatform(String caller) {

	}

	@Override
	public void LP_LeavePlatform(String caller) {

	}

	@Override
	public void LP_onGameEvent(String caller) {

	}

	@Override
	public void LP_enterBBS(String caller) {

	}

	@Override
	public void LP_enterFeedback(String caller) {

	}

	@Override
	public void LP_onResume(Context context) {

	}

	@Override
	public void LP_onPause(String caller) {

	}

	@Override
	public Boolean LP_onExit(String caller) {
		// Returns a boxed null rather than true or false, so a caller must check for null before
		// unboxing it.
		return null;
	}

	@Override
	public void LP_setRechargeInfo(String caller) {

	}

	@Override
	public void LP_enterAccountMgr(String caller) {

	}

	@Override
	public void LP_buyProps(String caller) {

	}

	@Override
	public void LP_enterShareAndFeed(String caller) {

	}

	@Override
	public void LP_enterInvite(String caller) {

	}

	@Override
	public void LP_authorize(String caller) {

	}

	@Override
	public void LP_RefreshToken(String caller) {

	}

	@Override
	public void LP_getGameFriends(String caller) {

	}

	@Override
	public void LP_sendToDesktop(String caller) {

	}

	@Override
	public int LP_canSendToDesktop(String caller) {
		// Reports 0 for every caller string.
		return 0;
	}

	@Override
	public void LP_sendMessageToPlatform(String caller) {
		Log.e("LAYA", "LP_sendMessageToPlatform: " + caller );
		// Forward the message to the runtime activity's handler
		if (LayaRuntimeActivity.sHandler!=null){
			// obtainMessage takes a pooled Message already targeted at sHandler, so the handler's
			// own thread processes it later.
			Message message = LayaRuntimeActivity.sHandler.obtainMessage();
			message.what=LayaRuntimeActivity.WeakHandler.LAYA_MESSAGE;
			// The caller string is passed unchanged as the payload for the handler to read.
			message.obj=caller;
			Log.e("LAYA", "send: " + message.obj);
			LayaRuntimeActivity.sHandler.sendMessage(message);
		}

	}

	@Override
	public void LP_openTopicCircle(String caller) {

	}

	@Override
	public void LP_getUserInfo(String caller) {

	}

	@Override
	public void LP_getAvailableLoginType(String caller) {

	}

	@Override
	public String LP_getMarketValue(String caller) {
		// Gives null for every key, because LP_setMarketValue below stores nothing.
		return null;
	}

	@Override
	public void LP_setMarketValue(String key, String value) {

	}

	@Override
	public void LP_onStop(Context context) {

	}

	@Override
	public void LP_onRestart(Context context) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Intent data) {

	}

}
