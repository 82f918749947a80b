/*
 * An AsyncTaskLoader that, on its worker thread, hands the stored AsyncInputOperations to the
 * AsyncLoaderBackgroundImpl and returns its result as T.
 */
package com.melvovio.app.utils.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

public class JSONAsyncLoader<T> extends AsyncTaskLoader<T> {

    private AsyncLoaderBackgroundImpl mAsyncLoaderBackground;
    private AsyncInputOperations mAsyncInputOperations;

    public JSONAsyncLoader(@NonNull Context context, AsyncLoaderBackgroundImpl asyncLoaderBackground, AsyncInputOperations asyncInputOperations) {
        super(context);
        mAsyncLoaderBackground = asyncLoaderBackground;
        mAsyncInputOperations = asyncInputOperations;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public T loadInBackground() {
        // The cast is unchecked, so a wrong type only fails where the caller uses the result.
        return (T) mAsyncLoaderBackground.performBackground(mAsyncInputOperations);
    }
}
