/*
 * Adapts a list of DrawerItem to rows inflated from the layout given to the constructor, reusing
 * convertView when one is offered. Every row is fully rebound on each call, including the bold
 * title and the background, because a reused row may still carry the highlight of another
 * position. The highlight follows the static Share.SELECTED as it stands when the row is bound, so
 * the list has to be redrawn after that value changes.
 */
package com.obvador.draw3d.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvador.draw3d.Model.DrawerItem;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.Share;

import java.util.List;

/**
 * Rows of the navigation drawer: each shows its item's icon and title. The row at Share.SELECTED
 * is marked as the screen shown now.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;

    /**
     * The layout must contain views with the ids drawer_itemIcon and drawer_itemName.
     */
    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResID, parent, false);
        }
        ImageView icon = view.findViewById(R.id.drawer_itemIcon);
        TextView ItemName = view.findViewById(R.id.drawer_itemName);

        // The position indexes the same list that was passed to the ArrayAdapter.
        DrawerItem dItem = drawerItemList.get(position);
        icon.setImageResource(dItem.getImgResID());
        ItemName.setText(dItem.getItemName());

        boolean selected = position == Share.SELECTED;
        ItemName.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // 0 is fully transparent, which removes a highlight left on a reused row.
        view.setBackgroundColor(selected ? context.getResources().getColor(R.color.drawer_selected) : 0);
        return view;
    }
}
