/*
 * Posts a comment for a channel to the comments hook endpoint as form pairs. The pairs are the
 * channel, the optional author names and body, the session user's id when present, and a creation
 * timestamp. Every value first goes through the same UTF-8 to ISO-8859-1 byte reinterpretation.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.util.Numbers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentRequest extends WsRequest<WsResponse> {

    public CommentRequest(Context context) {
        super(context);
    }

    public WsResponse execute(Integer channel, String name, String lastname, String body) {
        String accion = "comments/sek/hook";

        List<NameValuePair> param = new ArrayList<>(4);
        try {
            // Takes the value's UTF-8 bytes and reads them back as one char per byte, so any
            // non-ASCII character becomes several chars; for example, "é" turns into two.
            param.add(new BasicNameValuePair("channel", new String(String.valueOf(channel).getBytes("UTF-8"), "ISO-8859-1")));

            // A null or empty name, last name or body is left out of the request.
            if (!TextUtils.isEmpty(name)) {
                param.add(new BasicNameValuePair("name", new String(name.getBytes("UTF-8"), "ISO-8859-1")));
            }

            if (!TextUtils.isEmpty(lastname)) {
                param.add(new BasicNameValuePair("lastname", new String(lastname.getBytes("UTF-8"), "ISO-8859-1")));
            }

            if (!TextUtils.isEmpty(body)) {
                param.add(new BasicNameValuePair("body", new String(body.getBytes("UTF-8"), "ISO-8859-1")));
            }

            if(!Numbers.isEmpty(DataManager.sharedManager(context).getSessionUser().id)) {
                param.add(new BasicNameValuePair("id", new String(String.valueOf(DataManager.sharedManager(context).getSessionUser().id).getBytes("UTF-8"), "ISO-8859-1")));
            }

            Log.v("getSessionUser",""+DataManager.sharedManager(context).getSessionUser().id+" ");
            // Seconds since the epoch, found by integer division of milliseconds; for example,
            // 1700000000999 ms gives 1700000000.
            param.add(new BasicNameValuePair("create_at", new String(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).getBytes("UTF-8"), "ISO-8859-1")));


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return super.executePost(accion, param, WsResponse.class);
    }

}
