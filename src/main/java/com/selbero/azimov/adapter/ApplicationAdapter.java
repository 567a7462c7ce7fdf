/*
 * Lists resolved activities as rows of label and icon, both loaded through the supplied
 * PackageManager. A recycled row view is reused when one is supplied, and each item id is simply
 * its position in the list.
 */
package com.selbero.azimov.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.util.List;

public class ApplicationAdapter extends BaseAdapter {


    private final List<ResolveInfo> items;
    private final PackageManager packageManager;

    public ApplicationAdapter(List<ResolveInfo> items, PackageManager packageManager) {
        this.items = items;
        this.packageManager = packageManager;
    }

    @Override
    public ResolveInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps its XML layout
            // params.
            convertView = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.application_row, parent, false);
        }

        ResolveInfo item = getItem(i);

        TextView text = convertView.findViewById(R.id.label);
        CharSequence label = item.loadLabel(packageManager);
        // An empty label is shown as "" so the row always gets a plain String.
        text.setText((TextUtils.isEmpty(label) ? "" : label).toString());

        ImageView icn = convertView.findViewById(R.id.app_icon);
        icn.setImageDrawable(item.loadIcon(packageManager));

        return convertView;
    }


    @Override
    public int getCount() {
        return items.size();
    }
}
