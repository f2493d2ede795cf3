/*
 * A Button that starts the invite flow through EventAPI with its own context when clicked. It uses
 * the INVITE_AND_EARN label when the layout gives no text.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.soldanor.client.android.eventsdk.EventAPI;

public class InviteButton extends Button
{
    public InviteButton(final Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        // Loads the strings in the device language before the label is read.
        new Resources(context);
        CharSequence text = getText();
        // Text set in the layout attributes is kept. Only a null or empty label is replaced.
        if (text == null || text.toString().equals(""))
        {
            setText(Resources.INVITE_AND_EARN);
        }
        
        setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                EventAPI.invite().invite(context);
            }
        });
    }
    
}
