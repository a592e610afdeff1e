/*
 * Models a category read from platform.json that can be passed in a Parcel. Its static helpers
 * filter a category list by parent and flag bits: they pick top-level entries, the default parent,
 * an index by id, the ids of a parent's children and the assignable entries.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the platform (assets/platform.json). parent is 0 for a top-level category, else the
 * id of its parent. flags is a bit set:
 * FLAG_ANONYMOUS (1) listed without a session (a parent without it is listed only with one);
 * FLAG_DEFAULT_LOGGED (2) the parent shown first once a session is open;
 * FLAG_ASSIGNABLE (4) a video can be filed under it.
 */
public class Categoria implements Parcelable {

    public static final int FLAG_ANONYMOUS = 1;
    public static final int FLAG_DEFAULT_LOGGED = 2;
    public static final int FLAG_ASSIGNABLE = 4;

    public Integer id;
    public String name;
    public Integer parent;
    public int flags;

    public Categoria() {
    }

    /**
     * A null parent counts as top level too, the same as 0.
     */
    public boolean isParent() {
        return parent == null || parent == 0;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * With anonymousOnly false, every top-level category is returned in list order.
     */
    public static ArrayList<Categoria> getAllCategoriesParent(List<Categoria> list, boolean anonymousOnly) {
        ArrayList<Categoria> parents = new ArrayList<>();
        for (Categoria cat : list)
            if (cat.isParent() && (!anonymousOnly || cat.hasFlag(FLAG_ANONYMOUS)))
                parents.add(cat);
        return parents;
    }

    /**
     * The first matching parent in list order wins; returns null when no parent has the flag.
     */
    public static Categoria getCatParentDefaultLogged(List<Categoria> list) {
        for (Categoria cat : list)
            if (cat.isParent() && cat.hasFlag(FLAG_DEFAULT_LOGGED))
                return cat;
        return null;
    }

    /**
     * Entries with a null id are skipped; -1 means no match.
     */
    public static int getCatIDPosition(List<Categoria> list, Integer id) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).id != null && list.get(i).id.equals(id))
                return i;
        return -1;
    }

    /**
     * isParent is checked first, so cat.parent is non-null when equals runs, and a null parentId
     * matches nothing. Ids come back as strings, e.g. children 7 and 9 of parent 3 give ["7",
     * "9"].
     */
    public static ArrayList<String> getAllSubCategories(List<Categoria> list, Integer parentId) {
        ArrayList<String> ids = new ArrayList<>();
        for (Categoria cat : list)
            if (!cat.isParent() && cat.parent.equals(parentId))
                ids.add(cat.id.toString());
        return ids;
    }

    /**
     * Assignable entries are taken from any level, parents and children alike.
     */
    public static ArrayList<Categoria> getCatsAssignables(List<Categoria> list) {
        ArrayList<Categoria> cats = new ArrayList<>();
        for (Categoria cat : list)
            if (cat.hasFlag(FLAG_ASSIGNABLE))
                cats.add(cat);
        return cats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name, parent and flags; the Parcel constructor must read them back in this same
     * order. writeValue keeps null Integers.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeValue(parent);
        dest.writeInt(flags);
    }

    protected Categoria(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        parent = (Integer) in.readValue(Integer.class.getClassLoader());
        flags = in.readInt();
    }

    public static final Parcelable.Creator<Categoria> CREATOR = new Parcelable.Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel in) {
            return new Categoria(in);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };
}
