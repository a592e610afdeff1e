/*
 * Models an audience role with one level of subroles and a flag bit set. Its helpers collect the
 * default subroles and detect a private role, and the role is parceled with its subroles nested
 * inside it.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An audience role (assets/platform.json). flags is a bit set: FLAG_PRIVATE (1) a video with this
 * role is private; FLAG_DEFAULT (2) the subrole is marked on a new video.
 */
public class Role implements Parcelable {

    public static final int FLAG_PRIVATE = 1;
    public static final int FLAG_DEFAULT = 2;

    public Integer id;
    public String name;
    /**
     * The flags are tested by bit mask, so a role can carry FLAG_PRIVATE and FLAG_DEFAULT at once.
     */
    public int flags;
    public ArrayList<Role> subroles;

    public Role() {
    }

    public boolean isPrivate() {
        return (flags & FLAG_PRIVATE) != 0;
    }

    /**
     * Only the direct subroles of the given roles are checked, not the given roles themselves or
     * any deeper level; the result keeps parent order, then subrole order.
     */
    public static ArrayList<Role> getAllsubrolesDefaults(List<Role> parents) {
        ArrayList<Role> defaults = new ArrayList<>();
        for (Role parent : parents)
            if (parent.subroles != null)
                for (Role sub : parent.subroles)
                    if ((sub.flags & FLAG_DEFAULT) != 0)
                        defaults.add(sub);
        return defaults;
    }

    /**
     * A null or empty list gives false.
     */
    public static boolean hasPrivate(List<Role> roles) {
        if (roles != null)
            for (Role role : roles)
                if (role.isPrivate())
                    return true;
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(flags);
        dest.writeList(subroles);
    }

    protected Role(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        flags = in.readInt();
        // subroles always comes back non-null, because a null list written by writeList reads back
        // as an empty one.
        subroles = new ArrayList<>();
        in.readList(subroles, Role.class.getClassLoader());
    }

    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
