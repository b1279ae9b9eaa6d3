// Stand-in for the Laya engine's market (platform) interface: the hooks that a market implements.
package eldetia.game.PlatformInterface;

import android.content.Context;
import android.content.Intent;

public interface LayaPlatformInterface {
    void LP_onCreate(Context context);
    void LP_Init(Context context);
    void LP_Login(String caller);
    void LP_SwitchUser(String caller);
    void LP_Logout(String caller);
    void LP_Recharge(String caller);
    void LP_OnDestroy();
    void LP_EnterPlatform(String caller);
    void LP_LeavePlatform(String caller);
    void LP_onGameEvent(String caller);
    void LP_enterBBS(String caller);
    void LP_enterFeedback(String caller);
    void LP_onResume(Context context);
    void LP_onPause(String caller);
    Boolean LP_onExit(String caller);
    void LP_setRechargeInfo(String caller);
    void LP_enterAccountMgr(String caller);
    void LP_buyProps(String caller);
    void LP_enterShareAndFeed(String caller);
    void LP_enterInvite(String caller);
    void LP_authorize(String caller);
    void LP_RefreshToken(String caller);
    void LP_getGameFriends(String caller);
    void LP_sendToDesktop(String caller);
    int LP_canSendToDesktop(String caller);
    void LP_sendMessageToPlatform(String caller);
    void LP_openTopicCircle(String caller);
    void LP_getUserInfo(String caller);
    void LP_getAvailableLoginType(String caller);
    String LP_getMarketValue(String caller);
    void LP_setMarketValue(String key, String value);
    void LP_onStop(Context context);
    void LP_onRestart(Context context);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent data);
}
