/*
 * Shows a rating prompt with no title bar and hands its two buttons to listener classes. Cancel
 * goes to RateUsLaterListener and OK goes to RateUsRateListener. Each listener tracks an analytics
 * event, updates the rate-us preferences and dismisses the dialog. Touching outside the dialog
 * does not close it, but the back key cancels it, and onCancel then tracks the same not-clicked
 * event that the cancel button sends.
 */
package me.fenvimex.ui.apps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import me.fenvimex.FenviMex;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RateUsDialog extends DialogFragment {

    View rootView, loadingView;
    Button okButton;
    TextView feedbackText;

    DialogInterface.OnDismissListener dismissListener;
    RatingBar ratingBar;

    public RateUsDialog() {
        // Default constructor
    }

    public static RateUsDialog newInstance() {
        return new RateUsDialog();
    }

    /**
     * Calls getDialog() directly, so the dialog must already exist when this is called. The
     * listener is also kept in a field.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        this.getDialog().setOnDismissListener(dismissListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_rateus, null);
        loadingView = rootView.findViewById(R.id.loading);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is available here because a DialogFragment shown as a dialog creates its
        // Dialog before its view.
        this.getDialog().setCanceledOnTouchOutside(false);
        this.ratingBar = (RatingBar) view.findViewById(R.id.rateusBar);
        this.okButton = (Button) view.findViewById(R.id.btnOk);
        View cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new RateUsLaterListener(this));
        feedbackText = (TextView) view.findViewById(R.id.feedback_text);
        okButton.setOnClickListener(new RateUsRateListener(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before any content is set on the window, which is why it comes
        // right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            JSONObject data = new JSONObject();
            // A back-key cancel is tracked as not clicked, like the cancel button, but unlike that
            // button it leaves the rate-us preferences unchanged.
            data.put("RateUs_Clicked", false);
            FenviMex.mixpanel.track("RateUs_Dialog", data);
            FenviMex.mixpanel.flush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
