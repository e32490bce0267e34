package me.fenvimex.ui.apps;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import me.fenvimex2.R;

/**
 * A one-time introduction. Its Ok button records that it was shown and then closes it.
 */
public class VirtualFriendIntroDialog extends DialogFragment {
    public VirtualFriendIntroDialog() {
        // Default constructor
    }

    public static VirtualFriendIntroDialog newInstance() {
        return new VirtualFriendIntroDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.virtual_friend_intro, null);
        // The button lives in the custom layout, not in the builder's own buttons, so it needs its
        // own listener.
        View okButton = contentView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new VirtualFriendOkListener(this));
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
