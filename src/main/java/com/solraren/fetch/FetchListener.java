/*
 * FetchThread.run invokes these callbacks on its own thread: onStart before the first download and
 * onFinish after the last attempt.
 */
package com.solraren.fetch;

public interface FetchListener
{
    void onStart();

    void onFinish();
}
