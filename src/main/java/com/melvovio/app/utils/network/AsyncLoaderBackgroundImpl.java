package com.melvovio.app.utils.network;

/**
 * The background work of a JSONAsyncLoader: its result is the loader's result.
 */
public interface AsyncLoaderBackgroundImpl {
    Object performBackground(AsyncInputOperations asyncInputOperations);
}
