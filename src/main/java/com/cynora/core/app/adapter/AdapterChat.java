package com.cynora.core.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.content.obj.ChatComment;

import java.util.List;

/**
 * The player's chat: one line per comment, the author in bold before the text. The list is the
 * caller's, so its changes show after notifyDataSetChanged.
 */
public class AdapterChat extends BaseAdapter {

    protected final Context context;
    protected final List<ChatComment> comments;
    protected final LayoutInflater inflater;

    public AdapterChat(Context context, List<ChatComment> comments) {
        this.context = context;
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = comments.get(position).id;
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_screens_chat, parent, false));
        ChatComment comment = comments.get(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(comment.username)) {
            text.append(comment.username);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(": ");
        }
        if (comment.comment != null) {
            text.append(comment.comment);
        }
        tv.setText(text);
        return tv;
    }
}
