/*
 * Caches the views of one contact row so a recycled row can be refilled without finding its views
 * again. It also keeps the Contact the row shows now. Every view field starts as null. All three
 * of setHeaderTextView, setHeaderLine and setDividerLine must run before showHeader or hideHeader,
 * because both methods use those views without a null check.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one contact row and the contact it shows. The section header (letter and line)
 * shows on the first row of a section; the other rows show the divider line instead.
 */
class ContactViewHolder {
    private TextView m_nameView;
    private TextView m_detailView;
    private CheckBox m_checkBox;
    private TextView m_headerTextView;
    private View m_headerLine;
    private View m_dividerLine;
    private Contact m_contact;

    /**
     * Header and divider never show together. Showing the letter and the header line sets the
     * divider to GONE, so it takes no space in the row. hideHeader reverses all three settings.
     */
    public void showHeader(String title) {
        m_headerTextView.setText(title);
        m_headerTextView.setVisibility(View.VISIBLE);
        m_headerLine.setVisibility(View.VISIBLE);
        m_dividerLine.setVisibility(View.GONE);
    }

    public void hideHeader() {
        m_headerTextView.setVisibility(View.GONE);
        m_headerLine.setVisibility(View.GONE);
        m_dividerLine.setVisibility(View.VISIBLE);
    }

    public TextView getNameView() {
        return m_nameView;
    }

    public void setNameView(TextView nameView) {
        m_nameView = nameView;
    }

    public TextView getDetailView() {
        return m_detailView;
    }

    public void setDetailView(TextView detailView) {
        m_detailView = detailView;
    }

    public CheckBox getCheckBox() {
        return m_checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        m_checkBox = checkBox;
    }

    public void setHeaderTextView(TextView headerTextView) {
        m_headerTextView = headerTextView;
    }

    public void setHeaderLine(View headerLine) {
        m_headerLine = headerLine;
    }

    public void setDividerLine(View dividerLine) {
        m_dividerLine = dividerLine;
    }

    public Contact getContact() {
        return m_contact;
    }

    /**
     * Replaced each time the row is bound. The holder keeps only the latest contact, which is the
     * one whose name and address the row shows.
     */
    public void setContact(Contact contact) {
        m_contact = contact;
    }
}
