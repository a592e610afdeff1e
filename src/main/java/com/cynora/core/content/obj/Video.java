/*
 * Models a video from the web service, with its uploader, category, tags and roles, and carries it
 * between Android components as a Parcel. The no-argument constructor starts with an empty
 * category and empty tag and role lists. writeToParcel and the Parcel constructor must keep the
 * same field order and flag bytes, and the nested User goes through writeValue. Helpers convert
 * tags to and from plain strings, list role ids, and report whether any role is private.
 */
package com.cynora.core.content.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.util.Dates;

import java.util.ArrayList;
import java.util.List;

public class Video implements Parcelable {
    public Integer  id;
    public String   title;
    public String   thumbnail;
    public String   video;
    public String   url;
    public String   description;
    public String   duration;
    public Boolean  starred;
    protected String   created_at;
    public User     user;
    public Boolean  like ;
    public Integer  followers;
    public Integer  plays;

    public Integer  comment;
    public Integer  number_of_likes;

    public Categoria category;
    public ArrayList<com.cynora.core.content.obj.Tag> tags ;
    public ArrayList<Role> roles ;

    public Video() {
        category = new Categoria();
        tags = new ArrayList<>();
        roles = new ArrayList<>();
    }

    // creacion dummy video
    public static Video createDummyVideo(Context c){
        Video video = new Video();

        video.title =c.getResources().getString(R.string.Video_REC);

        // Roles come from Role.getAllsubrolesDefaults applied to the application-wide parentRoles.
        video.roles= Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);

        // When no category is assignable, the empty Categoria set by the constructor is kept;
        // otherwise the first assignable one is used.
        ArrayList<Categoria> categoriasAsigns= Categoria.getCatsAssignables(CynoraApplication.Categorias);
        if(!categoriasAsigns.isEmpty())
            video.category = categoriasAsigns.get(0);

        return video;
    }

    public String getDate(Context c, boolean cortado){
        return Dates.timeAgo( c, Dates.getMillis(created_at), cortado);
    }

    // formats created_at as dd/MM/yyyy HH:mm
    public String getDate(){
        // Expects created_at to hold the year at 0-3, month at 5-6, day at 8-9 and hh:mm at 11-15,
        // as in a yyyy-MM-dd HH:mm:ss string. A shorter string throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        String  day = created_at.substring(8,10);
        String month = created_at.substring(5,7);
        String   year = created_at.substring(0,4);
        String   hora = created_at.substring(11,16);

        return day + "/" + month + "/" + year +" " + hora;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);

        }
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(video);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(duration);

        // Same 0/1/2 byte scheme as in User: 2 stands for null.
        if (starred == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (starred ? 1 : 0));
        }

        dest.writeString(created_at);
        // writeValue records the type with the User, so a null user is written and read back as
        // null.
        dest.writeValue(user);
        if (like == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (like ? 1 : 0));
        }


        // followers and plays each get a 0/1 presence byte before their int.
        if (followers == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(followers);
        }

        if (plays == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(plays);
        }


        dest.writeValue(category);
        // writing tags
        if (tags == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(tags);
        }
        // writing roles
        if (roles == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(roles);
        }
        // writing comments
        if (comment == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(comment);
        }
        // writing number of likes
        if (number_of_likes == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(number_of_likes);
        }
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them. Unlike the no-argument constructor, this
     * one can leave tags, roles and category null.
     */
    protected Video(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        title = in.readString();
        thumbnail = in.readString();
        video = in.readString();
        url = in.readString();
        description = in.readString();
        duration = in.readString();

        byte starredByte = in.readByte();
        if (starredByte == 2)
            starred = null;
        else
            starred = (starredByte != 0);

        created_at = in.readString();
        user = (User) in.readValue(User.class.getClassLoader());

        byte likeByte = in.readByte();
        if (likeByte == 2)
            like = null;
        else
            like = (likeByte != 0);


        if (in.readByte() == 0) {
            followers = null;
        } else {
            followers = in.readInt();
        }
        if (in.readByte() == 0) {
            plays = null;
        } else {
            plays = in.readInt();
        }

        category= (Categoria)in.readValue(Categoria.class.getClassLoader());

        //reading tags
        if (in.readByte() == 1) {
            tags = new ArrayList<Tag>();
            in.readList(tags, Tag.class.getClassLoader());
        } else {
            tags = null;
        }
        //reading roles
        if (in.readByte() == 1) {
            roles  = new ArrayList<Role>();
            in.readList(roles, Role.class.getClassLoader());
        } else {
            roles = null;
        }
        //reading comments
        if (in.readByte() == 0) {
            comment = null;
        } else {
            comment = in.readInt();
        }

        if (in.readByte() == 0) {
            number_of_likes = null;
        } else {
            number_of_likes = in.readInt();
        }
    }

    /**
     * Wraps each string in a new Tag with only name set, and a null input gives an empty list.
     * Example: ["news","live"] becomes two Tags named news and live.
     */
    public void setTags(ArrayList<String> tagsSTR){
        if(tagsSTR == null )
            tags = new ArrayList<>();
        else {
            tags = new ArrayList<>(tagsSTR.size());

            for (String tagSTR : tagsSTR) {
                Tag tag = new Tag();
                tag.name = tagSTR;
                tags.add(tag);
            }
        }
    }


    /**
     * Requires tags to be non-null, which holds after the no-argument constructor or setTags but
     * not after unparcelling a list written as null.
     */
    public ArrayList<String> getTagsAsStrings(){
        ArrayList<String> tagsSTR = new ArrayList<>(tags.size());

        for(Tag tag : tags ){
            tagsSTR.add(tag.name);
        }

        return tagsSTR;
    }

    public ArrayList<String> getIDsRoles(){
        return getIDsRoles(roles);
    }

    /**
     * Calls toString on each role's id, so every id must be non-null; an empty list gives an empty
     * result.
     */
    public static ArrayList<String> getIDsRoles(List<Role> roles){
        ArrayList<String> l = new ArrayList<>(roles.size());

        for (Role r : roles){
            l.add(r.id.toString());
        }

        return l;
    }


    /**
     * Returns true as soon as any role reports private and stops scanning there; null or empty
     * roles give false.
     */
    public boolean isPrivate() {
        boolean isPrivate = false;
        if( roles != null && roles.size() > 0) for( Role role : roles) {
            if( role.isPrivate() ) {
                isPrivate = true;
                break;
            }
        }
        return isPrivate;
    }
}
