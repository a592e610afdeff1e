package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of the side drawer. Positions are adapter positions, without the list's header
 * views. The row whose list position is checked is drawn as selected.
 */
public class AdapterMenu extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<Categoria> data;

    public AdapterMenu(Context context, List<Categoria> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setData(data);
    }

    public void setData(List<Categoria> data) {
        this.data = data != null ? data : new ArrayList<Categoria>();
    }

    /**
     * Null for a position outside the list, such as -1 for the header.
     */
    public Categoria getCategory(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * -1 when no category has that id.
     */
    public int getPositionOfID(int id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id != null && data.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        Categoria cat = getCategory(position);
        return cat != null && cat.id != null ? cat.id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_screens_menu, parent, false));
        tvName.setText(data.get(position).name);
        tvName.setTypeface(CynoraApplication.openSansRegular);

        boolean selected = false;
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            selected = list.isItemChecked(list.getHeaderViewsCount() + position);
        }
        tvName.setSelected(selected);
        tvName.setTextColor(context.getResources().getColor(selected ? R.color.screens_menu_text_selected : R.color.screens_menu_text));
        tvName.setBackgroundColor(context.getResources().getColor(selected ? R.color.color_corporative_primary : android.R.color.transparent));
        return tvName;
    }
}
