package com.ixvilor.mobile.android.epub.bussiness.factory;

/**
 * The project's name for android.os.AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
