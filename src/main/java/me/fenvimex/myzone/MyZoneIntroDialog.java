/*
 * Builds the My Zone intro as an AlertDialog around the myzone_intro layout, whose OK button,
 * through IntroOkListener, records that the card was shown and closes the dialog.
 */
package me.fenvimex.myzone;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import me.fenvimex2.R;

public class MyZoneIntroDialog extends DialogFragment {

    public static MyZoneIntroDialog newInstance() {
        return new MyZoneIntroDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater li = LayoutInflater.from(getActivity());

        View v = li.inflate(R.layout.myzone_intro, null);

        // The listener is attached to the inflated view before it goes to the builder; the dialog
        // has no builder buttons of its own.
        v.findViewById(R.id.btnOk).setOnClickListener(new IntroOkListener(this));
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
