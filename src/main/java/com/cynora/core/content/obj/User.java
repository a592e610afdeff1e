/*
 * Models a platform user from the web service and carries it between Android components as a
 * Parcel. fetchUser merges a newer copy into this one field by field, keeping any current value
 * the other copy leaves null. writeToParcel and the Parcel constructor must handle fields in
 * exactly the same order with the same flag bytes: 0/1 before nullable integers, and 0, 1 or 2
 * (null) for nullable booleans. getFullName builds a display name from name and lastname, falling
 * back to username.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynora.core.app.ws.SerializableObjectDb;

public class User  extends SerializableObjectDb implements Parcelable{

    public Integer  id;
    public String   username ;
    public String   name    ;
    public String   lastname ;
    public String   email   ;
    public String   channel_name ;
    public String   description;
    public String   avatar ;
    public String   banner ;
    public String   background ;
    public String   channel_logo ;
    public String   slug ;
    public String   account_type ;
    public Boolean  active ;
    public String   facebook_token ;
    public String   twitter_token  ;
    public String   country;
    public String   updated_at;
    public String   created_at;
    public Boolean  following;

    public Integer  role ;
    // badge
    public Count    count;
    public String   badge_title ;
    public String   badge ;
    public Notifications notifications;


    public Boolean          p_live;
    public Boolean          p_upload;
    public Boolean          p_audience;


    /**
     * Only non-null values from other replace ours, so a partial response carrying just an avatar
     * updates avatar and leaves every other field as it was. A field can never be cleared to null
     * this way. count and notifications end up pointing at the same objects as in other, and other
     * itself must not be null.
     */
    public void fetchUser(User other){
        id = other.id != null ? other.id : id;
        username = other.username != null ? other.username : username;
        name = other.name != null ? other.name : name;
        lastname = other.lastname != null ? other.lastname : lastname;
        email = other.email != null ? other.email : email;
        channel_name = other.channel_name != null ? other.channel_name : channel_name;
        description = other.description != null ? other.description : description;
        avatar = other.avatar != null ? other.avatar : avatar;
        banner = other.banner != null ? other.banner : banner;
        background = other.background != null ? other.background : background;
        channel_logo = other.channel_logo != null ? other.channel_logo : channel_logo;
        slug = other.slug != null ? other.slug : slug;
        account_type = other.account_type != null ? other.account_type : account_type;
        active = other.active != null ? other.active : active;
        facebook_token = other.facebook_token != null ? other.facebook_token : facebook_token;
        twitter_token = other.twitter_token != null ? other.twitter_token : twitter_token;
        country = other.country != null ? other.country : country;
        updated_at = other.updated_at != null ? other.updated_at : updated_at;
        created_at = other.created_at != null ? other.created_at : created_at;
        following = other.following != null ? other.following : following;

        role = other.role != null ? other.role : role;
        count = other.count != null ? other.count : count;
        badge_title = other.badge_title != null ? other.badge_title : badge_title;
        badge = other.badge != null ? other.badge : badge;
        notifications = other.notifications != null ? other.notifications : notifications;

        p_live = other.p_live != null ? other.p_live : p_live;
        p_upload = other.p_upload != null ? other.p_upload : p_upload;
        p_audience = other.p_audience != null ? other.p_audience : p_audience;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, name "Ana" with lastname "" gives
     * "Ana", and name "Ana" with lastname "Ruiz" gives "Ana Ruiz". When both are empty the result
     * is username, which may itself be null.
     */
    public String getFullName(){
        String str = "";

        if( !TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastname))
            str = name.concat(" ").concat(lastname);
        else if( !TextUtils.isEmpty(name) )
            str = name;
        else if( !TextUtils.isEmpty(lastname) )
            str = lastname;
        else
            str = username;

        return str;
    }

    public String getUsername(){
        return username;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte comes before the int: 0 means null and nothing follows, and 1 means the
        // int follows. The constructor reads this byte to decide whether to call readInt.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);

        }
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(channel_name);
        dest.writeString(description);
        dest.writeString(avatar);
        dest.writeString(banner);
        dest.writeString(background);
        dest.writeString(channel_logo);
        dest.writeString(slug);
        dest.writeString(account_type);

        // A nullable Boolean is packed into one byte: 1 for true, 0 for false, 2 for null. The
        // same scheme is used for following, p_live, p_upload and p_audience.
        if (active == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (active ? 1 : 0));
        }

        dest.writeString(facebook_token);
        dest.writeString(twitter_token);
        dest.writeString(country);
        dest.writeString(updated_at);
        dest.writeString(created_at);

        if (following == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (following ? 1 : 0));
        }

        // role uses the same 0/1 presence byte as id.
        if (role == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(role);
        }
        // writeValue records the value's type along with it, so a null count or notifications
        // passes through, and the constructor reads them back with readValue.
        dest.writeValue(count);
        dest.writeString(badge_title);
        dest.writeString(badge);
        dest.writeValue(notifications);


        if (p_live == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (p_live ? 1 : 0));
        }



        if (p_upload == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (p_upload ? 1 : 0));
        }


        if (p_audience == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (p_audience ? 1 : 0));
        }


    }

    /**
     * Android uses this to rebuild a User from a Parcel; each call goes to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or moving a
     * field on only one side shifts every later read and gives wrong values or a failure.
     */
    protected User(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        username = in.readString();
        name = in.readString();
        lastname = in.readString();
        email = in.readString();
        channel_name = in.readString();
        description = in.readString();
        avatar = in.readString();
        banner = in.readString();
        background = in.readString();
        channel_logo = in.readString();
        slug = in.readString();
        account_type = in.readString();

        // Byte 2 restores null; 0 gives false, and any other byte, including the writer's 1, gives
        // true.
        byte activeByte = in.readByte();
        if (activeByte == 2)
            active = null;
        else
            active = (activeByte != 0);

        facebook_token = in.readString();
        twitter_token = in.readString();
        country = in.readString();
        updated_at = in.readString();
        created_at = in.readString();


        byte followingByte = in.readByte();
        if (followingByte == 2)
            following = null;
        else
            following = (followingByte != 0);


        // A 0 presence byte means role was null and no int was written, so readInt must be
        // skipped.
        if (in.readByte() == 0) {
            role = null;
        } else {
            role = in.readInt();
        }

        count = (Count) in.readValue(Count.class.getClassLoader());
        badge_title = in.readString();
        badge = in.readString();

        // Cast back to Notifications, matching the writeValue call that wrote this slot; a written
        // null comes back as null.
        notifications = (Notifications) in.readValue(Notifications.class.getClassLoader());

        byte p_liveByte = in.readByte();
        if (p_liveByte == 2)
            p_live = null;
        else
            p_live = (p_liveByte != 0);

        byte p_uploadByte = in.readByte();
        if (p_uploadByte == 2)
            p_upload = null;
        else
            p_upload = (p_uploadByte != 0);


        // p_audience is the last value written, so nothing further is read from the Parcel after
        // it.
        byte p_audienceByte = in.readByte();
        if (p_audienceByte == 2)
            p_audience = null;
        else
            p_audience = (p_audienceByte != 0);
    }
}
