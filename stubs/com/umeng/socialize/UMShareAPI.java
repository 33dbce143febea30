// Stand-in for Umeng Share 6.x com.umeng.socialize.UMShareAPI: no sharing service here, so no result to take.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The real API hands share results from the platform apps on; nothing is shared here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
