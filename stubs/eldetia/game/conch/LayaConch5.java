// Stand-in for the Laya game engine (a renderer cannot run here): it keeps its settings, gives a
// plain view in place of the game's, and on onCreate creates the market named in the bundle
// (eldetia.game.Market.<marketName>) and calls its LP_Init, as the engine does.
package eldetia.game.conch;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import eldetia.game.PlatformInterface.LayaPlatformInterface;

public class LayaConch5 {
    private static Bundle sMarketBundle;
    private final Context mContext;
    private final FrameLayout mLayout;
    private boolean mLocalizable;
    private boolean mIsPlugin;
    private String mGameUrl;
    private int mDownloadThreadNum;
    private String mAppCacheDir;
    private AssetManager mAssetManager;
    private boolean mInterceptKey;
    private ILayaEventListener mLayaEventListener;
    private LayaPlatformInterface mMarket;

    public LayaConch5(Context context) {
        mContext = context;
        mLayout = new FrameLayout(context);
    }

    public static void setMarketBundle(Bundle bundle) {
        sMarketBundle = bundle;
    }

    public View getAbsLayout() {
        return mLayout;
    }

    /**
     * These setters only store their values, and no field is read again here, so no game is
     * fetched from the URL and no download threads or cache directory are used, unlike the Laya
     * engine, which loads and runs the game from these settings.
     */
    public void setLocalizable(boolean localizable) {
        mLocalizable = localizable;
    }

    public void setIsPlugin(boolean isPlugin) {
        mIsPlugin = isPlugin;
    }

    public void setGameUrl(String url) {
        mGameUrl = url;
    }

    public void setDownloadThreadNum(int num) {
        mDownloadThreadNum = num;
    }

    public void setAppCacheDir(String dir) {
        mAppCacheDir = dir;
    }

    public void setAssetInfo(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public void setInterceptKey(boolean interceptKey) {
        mInterceptKey = interceptKey;
    }

    public void setLayaEventListener(ILayaEventListener listener) {
        mLayaEventListener = listener;
    }

    public void onCreate() {
        try {
            Class<?> market = Class.forName("eldetia.game.Market." + sMarketBundle.getString("marketName"));
            mMarket = (LayaPlatformInterface) market.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no market " + sMarketBundle, e);
        }
        mMarket.LP_onCreate(mContext);
        mMarket.LP_Init(mContext);
    }

    public void onResume() {
        mMarket.LP_onResume(mContext);
    }

    public void onPause() {
        mMarket.LP_onPause("");
    }

    public void onStop() {
        mMarket.LP_onStop(mContext);
    }

    public void onDestroy() {
        mMarket.LP_OnDestroy();
    }
}
