package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Request builder that keeps requesting pages until a page returns fewer rows than the page size,
 * then calls allRequestsCompleted(), or noInternetConnection() if a request failed.
 */
public abstract class PagedRequestBuilder extends RequestBuilder {

    private int pageSize;
    private String apiTableName;

    public PagedRequestBuilder(@NonNull Context context,
                               String methodName,
                               String apiTableName,
                               int pageSize) {
        super(context, methodName);
        this.pageSize = pageSize;
        this.apiTableName = apiTableName;

        parseResponseToLocalDB();
    }

    /**
     * Each call requests one page and, while pages come back full, calls itself for the next one.
     */
    @Override
    public void execute() {
        // Re-read before every page, so the value getLastSyncTimestamp() gives after a page is
        // stored decides which rows the next request asks for.
        addParameter("lastsynctimestamp", getLastSyncTimestamp());
        super.execute();

        // A missing entry for the table counts as zero rows, which ends paging.
        Integer affectedRows = (Integer) getProcessedData().get(apiTableName);
        if (affectedRows == null) {
            affectedRows = 0;
        }

        // With pageSize 100, 100 rows request another page and 99 rows finish. A page of exactly
        // pageSize rows always costs one more request. requestFailed is checked only once paging
        // has stopped.
        if (affectedRows >= pageSize) {
            //There is a next page to load
            this.execute();
        } else {
            //Done
            if (requestFailed) {
                noInternetConnection();
            } else {
                allRequestsCompleted();
            }
        }
    }

    /**
     * A synchronous API request. Only use this when directly running on a background thread.
     */
    @Override
    public void executeOnCurrentThread() {
        addParameter("lastsynctimestamp", getLastSyncTimestamp());
        super.executeOnCurrentThread();

        // Same paging rule as execute(), but each page runs on the calling thread.
        Integer affectedRows = (Integer) getProcessedData().get(apiTableName);
        if (affectedRows == null) {
            affectedRows = 0;
        }

        if (affectedRows >= pageSize) {
            //There is a next page to load
            this.executeOnCurrentThread();
        } else {
            //Done
            if (requestFailed) {
                noInternetConnection();
            } else {
                allRequestsCompleted();
            }
        }
    }

    @Override
    public void executeOnAllApiEnvironments() {
        throw new NotImplementedException(this.getClass().getCanonicalName() + ".executeOnCurrentThread() Not implemented yet");
    }

    /**
     * Will be called after the last page to load was performed.
     * Override this to get this callback. This works for both synchronous (executeOnCurrentThread())
     * and asynchronous (execute()) network calls.
     */
    protected abstract void allRequestsCompleted();

    /**
     * Will be called after the last page when a request failed. Useful to be able to trigger a callback
     * so that some warning can be displayed instead of more content.
     */
    protected abstract void noInternetConnection();

    /**
     * Sent as lastsynctimestamp with every page request.
     */
    protected abstract String getLastSyncTimestamp();
}
