/*
 * Shows each InviteAction as a white row with its icon and a large label. New rows give the image
 * and text views the fixed ids 1 and 2, which lets a recycled row find them again with
 * findViewById. Each call then sets the icon from the action's drawable id and the label text, and
 * puts the action's getAction() value in the row's tag. Every row reports itself enabled.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

class InviteActionAdapter extends ArrayAdapter<InviteAction> implements ListAdapter
{
    private Context m_context;
    
    private static final int ID_IMAGE_VIEW = 1;
    private static final int ID_TEXT_VIEW = 2;
    
    public InviteActionAdapter(Context context, InviteAction[] objects)
    {
        // Resource and text-view ids are 0 because getView builds the rows in code instead of
        // inflating a layout.
        super(context, 0, 0, objects);
        
        m_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Resources r = new Resources(m_context);
        LinearLayout layout = (LinearLayout) convertView;
        ImageView image;
        TextView label;
        
        if (layout == null)
        {
            layout = new LinearLayout(m_context);
            layout.setMinimumHeight(r.dpToPx(Resources.INVITE_ACTION_LIST_ITEM_MIN_HEIGHT_DP));
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            
            image = new ImageView(m_context);
            image.setId(ID_IMAGE_VIEW);
            layout.addView(image);
            
            label = new TextView(m_context);
            label.setId(ID_TEXT_VIEW);
            label.setTextAppearance(m_context, android.R.style.TextAppearance_Large);
            label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            layout.addView(label);
        }
        else
        {
            image = (ImageView) layout.findViewById(ID_IMAGE_VIEW);
            label = (TextView) layout.findViewById(ID_TEXT_VIEW);
        }
        
        // Set on every call, including recycled rows, so the row always has AbsListView layout
        // params that fill the list width.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        InviteAction action = getItem(position);
        image.setImageBitmap(r.getPNG(action.getDrawableId()));
        
        label.setText(action.getText());
        
        // The row's tag holds the action value, so code that gets the clicked view can read it
        // from there.
        layout.setTag(action.getAction());
        
        return layout;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
}
