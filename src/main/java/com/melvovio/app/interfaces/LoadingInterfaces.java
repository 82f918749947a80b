/*
 * Holds the interface that background loads use to report start, completion or an error.
 */
package com.melvovio.app.interfaces;

/**
 * Callbacks of background loads.
 */
public class LoadingInterfaces {

    public interface LoadingCallback {
        void loadingStarted();

        void loadingCompleted();

        void loadingError(String error);
    }
}
