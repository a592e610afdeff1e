package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;

/**
 * Category spinner of the video forms. Entry 0 is the prompt (a String); the others are
 * Categoria. A new video lists the assignable categories; an edition lists every subcategory, so
 * the category a video already has is found even when it is no longer assignable.
 */
public class SpinnerSettginsVideoCategoriasAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Categoria> categorias = new ArrayList<>();

    public SpinnerSettginsVideoCategoriasAdapter(Context context, boolean isEdition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        for (Categoria cat : CynoraApplication.Categorias) {
            if (isEdition ? !cat.isParent() : cat.hasFlag(Categoria.FLAG_ASSIGNABLE)) {
                categorias.add(cat);
            }
        }
    }

    /**
     * The spinner position of the category with that id, or -1.
     */
    public int getPosOfId(Integer id) {
        int pos = Categoria.getCatIDPosition(categorias, id);
        return pos == -1 ? -1 : pos + 1;
    }

    @Override
    public int getCount() {
        return categorias.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? context.getString(R.string.screens_category_prompt) : categorias.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        Integer id = position == 0 ? null : categorias.get(position - 1).id;
        return id != null ? id : -position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        Object item = getItem(position);
        tv.setText(item instanceof Categoria ? ((Categoria) item).name : (String) item);
        tv.setEnabled(position != 0);
        if (CynoraApplication.openSansRegular != null) {
            tv.setTypeface(CynoraApplication.openSansRegular);
        }
        return tv;
    }
}
