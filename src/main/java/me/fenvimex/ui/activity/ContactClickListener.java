/*
 * Handles a click on one contact row by passing the ContactInfo captured at bind time to the
 * adapter's listener.
 */
package me.fenvimex.ui.activity;

import android.view.View;

class ContactClickListener implements View.OnClickListener
{
    final FenviMexInviteActivity.ContactCursorAdapter adapter;

    final FenviMexInviteActivity.ContactInfo contact;

    ContactClickListener (FenviMexInviteActivity.ContactCursorAdapter adapter, FenviMexInviteActivity.ContactInfo contact)
    {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick (View view)
    {
        // The listener is read when the click happens, not when this object is built, so whatever
        // is set on the adapter at that moment gets the contact. With no listener set, the click
        // does nothing.
        if (adapter.listener != null)
        {
            adapter.listener.onContactSelected (contact);
        }
    }
}
