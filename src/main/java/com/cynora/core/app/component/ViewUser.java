package com.cynora.core.app.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.User;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * A user's avatar, full name and username in one row.
 */
public class ViewUser extends LinearLayout {

    private ImageView ivAvatar;
    private TextView tvName, tvUsername;

    public ViewUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_screens_user, this, true);
        ivAvatar = (ImageView) findViewById(R.id.viewuser_avatar);
        tvName = (TextView) findViewById(R.id.viewuser_name);
        tvUsername = (TextView) findViewById(R.id.viewuser_username);
        if (CynoraApplication.openSansRegular != null) {
            tvName.setTypeface(CynoraApplication.openSansRegular);
            tvUsername.setTypeface(CynoraApplication.openSansLight);
        }
    }

    public void setUser(User user) {
        if (user == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        tvName.setText(user.getFullName());
        if (TextUtils.isEmpty(user.username)) {
            tvUsername.setVisibility(View.GONE);
        } else {
            tvUsername.setVisibility(View.VISIBLE);
            tvUsername.setText("@" + user.username);
        }
        UrlImageViewHelper.setUrlDrawable(ivAvatar, user.avatar, R.drawable.default_avatar, 60000L);
    }
}
