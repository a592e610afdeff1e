package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.util.Dates;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * The comments screen: avatar, author, how long ago and the whole text of each comment.
 */
public class AdapterChatFull extends AdapterChat {

    public AdapterChatFull(Context context, List<ChatComment> comments) {
        super(context, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_screens_chat_full, parent, false);
            if (CynoraApplication.openSansRegular != null) {
                ((TextView) convertView.findViewById(R.id.rowchat_user)).setTypeface(CynoraApplication.openSansRegular);
                ((TextView) convertView.findViewById(R.id.rowchat_comment)).setTypeface(CynoraApplication.openSansLight);
            }
        }
        ChatComment comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.rowchat_user)).setText(comment.username);
        ((TextView) convertView.findViewById(R.id.rowchat_comment)).setText(comment.comment);
        ((TextView) convertView.findViewById(R.id.rowchat_date)).setText(
                Dates.timeAgo(context, Dates.getMillis(comment.created_at), false));
        UrlImageViewHelper.setUrlDrawable((ImageView) convertView.findViewById(R.id.rowchat_avatar),
                comment.avatar, R.drawable.default_avatar, 60000L);
        return convertView;
    }
}
