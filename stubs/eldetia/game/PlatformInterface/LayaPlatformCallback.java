// Stand-in for the Laya engine's callback into the game: here it only logs what a market reports.
package eldetia.game.PlatformInterface;

import android.util.Log;

public class LayaPlatformCallback {
    private static final LayaPlatformCallback sInstance = new LayaPlatformCallback();

    public static LayaPlatformCallback GetInstance() {
        return sInstance;
    }

    public void LP_InitCallback(int result) {
        Log.i("LayaConch5", "LP_InitCallback " + result);
    }
}
