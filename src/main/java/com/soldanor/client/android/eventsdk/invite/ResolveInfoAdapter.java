/*
 * Lays out each chooser entry as a vertical cell built in code. The app's icon sits in a fixed
 * square box, and its label is centred below it in black. The ResolveInfo list goes straight to
 * ArrayAdapter, which supplies the count and getItem.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Grid cells of the app chooser: each app's icon over its label.
 */
class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {

    public ResolveInfoAdapter(Context context, List<ResolveInfo> activities) {
        // Resource id 0 is passed because no layout is inflated: getView replaces ArrayAdapter's
        // own view building.
        super(context, 0, activities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        Resources res = new Resources(context);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = getItem(position);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = res.dpToPx(Resources.INTENT_DIALOG_ITEM_PADDING_DP);
        cell.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        // Width and height take the same dp value, so each icon is given a square box whatever the
        // size of its drawable.
        int iconSize = res.dpToPx(Resources.ICON_SIZE_DP);
        icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        icon.setImageDrawable(info.loadIcon(pm));
        cell.addView(icon);

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only top padding, which puts a gap between the icon and the label.
        label.setPadding(0, res.dpToPx(Resources.INTENT_DIALOG_ITEM_TITLE_PADDING_DP), 0, 0);
        label.setTextColor(Color.BLACK);
        label.setText(info.loadLabel(pm));
        cell.addView(label);

        return cell;
    }
}
