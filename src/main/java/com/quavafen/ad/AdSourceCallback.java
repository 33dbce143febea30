/*
 * Callback for loading ad source ids: either an error message or the list of loaded ids.
 */
package com.quavafen.ad;

import java.util.ArrayList;

/**
 * AdSourceService.loadAdSources 的结果回调。
 */
public interface AdSourceCallback {
    void onError(String message);

    void onAdSourcesLoaded(ArrayList<String> adSourceIds);
}
