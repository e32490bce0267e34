package me.fenvimex.friends.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.fenvimex2.R;

/**
 * The views of one friendship_item row: the friend, what the friend shares and new apps, and
 * the friendship state (friend, invite, request, pending).
 */
public class FenviMexFriendHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView newAppCountText;
    public TextView newAppNamesText;
    public TextView musicCountText;
    public TextView appCountText;
    public TextView gameCountText;
    public ImageView avatarImage;
    public View newAppsIcon;
    public View newAppsLayout;
    public View friendIndicator;
    public View inviteButton;
    public View requestButton;
    public View pendingLabel;
    public View itemLayout;

    /**
     * Each view is looked up once, when the row is made, so binding a recycled row needs no
     * lookups. A view of another type under one of these ids throws ClassCastException here, and a
     * missing id leaves its field null.
     */
    public FenviMexFriendHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.itemLayout);
        nameText = (TextView) view.findViewById(R.id.nameText);
        avatarImage = (ImageView) view.findViewById(R.id.avatarImage);
        newAppsLayout = view.findViewById(R.id.newAppsLayout);
        newAppsIcon = view.findViewById(R.id.newAppsIcon);
        newAppCountText = (TextView) view.findViewById(R.id.newAppCountText);
        newAppNamesText = (TextView) view.findViewById(R.id.newAppNamesText);
        musicCountText = (TextView) view.findViewById(R.id.musicCountText);
        appCountText = (TextView) view.findViewById(R.id.appCountText);
        gameCountText = (TextView) view.findViewById(R.id.gameCountText);
        friendIndicator = view.findViewById(R.id.friendIndicator);
        inviteButton = view.findViewById(R.id.inviteButton);
        requestButton = view.findViewById(R.id.requestButton);
        pendingLabel = view.findViewById(R.id.pendingLabel);
    }
}
