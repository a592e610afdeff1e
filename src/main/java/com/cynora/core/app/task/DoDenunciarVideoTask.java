/*
 * Posts a video report with the video id and the session token, then calls onOk when the answer
 * reports success and onKo otherwise. The task starts itself in its constructor, so callers only
 * create it. Calling execute() again would make AsyncTask throw, since a task runs only once.
 */
package com.cynora.core.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports a video to the API as soon as it is created, then runs onOk or onKo on the main thread.
 */
public class DoDenunciarVideoTask extends AsyncTask<Void, Void, WsResponse> {

    private final Context context;
    private final Integer videoId;
    private final Callable<Object> onOk;
    private final Callable<Object> onKo;

    public DoDenunciarVideoTask(Context context, Integer videoId, Callable<Object> onOk, Callable<Object> onKo) {
        this.context = context;
        this.videoId = videoId;
        this.onOk = onOk;
        this.onKo = onKo;
        execute();
    }

    @Override
    protected WsResponse doInBackground(Void... params) {
        List<NameValuePair> param = new ArrayList<>(2);
        param.add(new BasicNameValuePair("id", String.valueOf(videoId)));
        param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
        return new WsRequest<WsResponse>(context).executePost("videos/report", param, WsResponse.class);
    }

    @Override
    protected void onPostExecute(WsResponse response) {
        try {
            // A null response, from a network or parse failure, goes to onKo just like a refused
            // report.
            if (response != null && response.isSuccess()) {
                onOk.call();
            } else {
                onKo.call();
            }
        } catch (Exception e) {
            // An exception thrown by either callback is logged and dropped, so it does not escape
            // onPostExecute.
            Log.e("DoDenunciarVideoTask", "callback: " + e);
        }
    }
}
