/*
 * Horizontal bar with a tiled background, to which callers add an optional title, square image
 * buttons and thin separators. Children line up left to right in the order the add methods are
 * called. The constructor converts the dp sizes to pixels once, and addTitle and addActionButton
 * reuse those fields. setTitle works only after addTitle has created the label.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

class MedioActionBar extends LinearLayout {

    /**
     * Side length in pixels of each square action button, fixed in the constructor.
     */
    protected int m_buttonDimensionPx;
    /**
     * Pixel padding shared by the title and by every button, so their content lines up vertically.
     */
    protected int m_buttonPaddingPx;

    private Resources m_res;
    private TextView m_titleTextView;

    public MedioActionBar(Context context) {
        super(context);

        m_res = new Resources(context);
        m_buttonDimensionPx = m_res.dpToPx(Resources.ACTION_BAR_BUTTON_DIMENSION);
        m_buttonPaddingPx = m_res.dpToPx(Resources.ACTION_BAR_BUTTON_PADDING);

        setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundDrawable(m_res.getDrawable("ab_solid_light_holo.9.png"));

        // Fills the parent's width, and its height follows the tallest child.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void addTitle() {

        Context ctx = getContext();
        m_titleTextView = new TextView(ctx);
        m_titleTextView.setPadding(m_buttonPaddingPx, m_buttonPaddingPx, m_buttonPaddingPx, m_buttonPaddingPx);
        m_titleTextView.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
        m_titleTextView.setTextColor(Color.DKGRAY);
        // A long title wraps to at most two lines, then ends in an ellipsis instead of pushing the
        // buttons off screen.
        m_titleTextView.setMaxLines(2);
        m_titleTextView.setEllipsize(TruncateAt.END);

        // Zero width with weight 1 lets the title take all spare width, so views added after it
        // are pushed to the right end.
        LayoutParams layout = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layout.weight = 1;
        m_titleTextView.setLayoutParams(layout);

        addView(m_titleTextView);
    }
    
    public View addActionButton(String drawableName) {
        // Create a drawable for highlighting the button
        ColorDrawable highlighting = new ColorDrawable(Resources.HIGHLIGHT_COLOR);
        // Only the pressed state is defined, so no drawable matches when the button is not pressed
        // and the background stays empty. A press shows HIGHLIGHT_COLOR.
        StateListDrawable buttonState = new StateListDrawable();
        buttonState.addState(new int[] {android.R.attr.state_pressed} , highlighting);
        
        // Create the new button
        ImageButton button = new ImageButton(getContext());
        button.setPadding(m_buttonPaddingPx, m_buttonPaddingPx, m_buttonPaddingPx, m_buttonPaddingPx);
        button.setScaleType(ScaleType.FIT_CENTER);
        // With FIT_CENTER, the image is scaled to fit the square button and keeps its aspect
        // ratio.
        button.setAdjustViewBounds(true);
        button.setBackgroundDrawable(buttonState);
        button.setImageDrawable(m_res.getDrawable(drawableName));
        LayoutParams params = new LayoutParams(m_buttonDimensionPx, m_buttonDimensionPx);
        
        button.setLayoutParams(params);
        
        // Add it to ourselves
        addView(button);
        
        return button;
    }
    
    public View addSeparator() {
        Resources res = getMedioResources();
        View separator = new View(getContext());
        separator.setBackgroundColor(Color.LTGRAY);
        // Width and height both come from dp constants converted through the shared Resources
        // helper.
        separator.setLayoutParams(new LayoutParams(res.dpToPx(Resources.ACTION_BAR_SEPARATOR_WIDTH_DP), res.dpToPx(Resources.ACTION_BAR_SEPARATOR_HEIGHT_DP)));
        addView(separator);
        return separator;
    }

    public void setTitle(String title) {
        // The label is null until addTitle runs, and until then a title passed here is dropped
        // without notice.
        if (m_titleTextView != null) {
            m_titleTextView.setText(title);
        }
    }
    
    /**
     * Exposes the helper created in the constructor, so addSeparator and callers use the same
     * instance.
     */
    public Resources getMedioResources() {
        return m_res;
    }
}
