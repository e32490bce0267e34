/*
 * Decides what picking a contact does. In music-share mode it opens a message selector, whose
 * choice is handled by a MusicShareMessageHandler for that contact. Otherwise it sends an invite
 * to the contact's phone number.
 */
package me.fenvimex.ui.activity;

import me.fenvimex.friends.FriendsUtils;
import me.fenvimex.music.ui.MusicShareMessageSelectorDialog;

class ContactSelectHandler implements FenviMexInviteActivity.OnContactSelectedListener
{
    final FenviMexInviteActivity activity;

    ContactSelectHandler (FenviMexInviteActivity outer)
    {
        this.activity = outer;
    }

    @Override
    public void onContactSelected (FenviMexInviteActivity.ContactInfo info)
    {
        if (activity.musicShare)
        {
            MusicShareMessageSelectorDialog dialog = MusicShareMessageSelectorDialog.newInstance();
            dialog.setDismissListener (new MusicShareMessageHandler(this, info));
            dialog.show (activity.getSupportFragmentManager (), "MusicShare");
        }
        else
        {
            // phoneNumber is empty when bindView found no '+' in DATA3, and it is passed on
            // unchanged along with the constant 1.
            FriendsUtils.inviteViaWhatsApp(activity, info.phoneNumber, 1);
        }
    }

}
