/*
 * Shows a dialog that lists share messages and reports the tapped one to an
 * IDialogDismissListener. onCreateDialog reads a JSON object stored under "song_share_message" in
 * FenviMex.getInstance().pendingJson. It turns each value of that object into a centered list row.
 * A row click dismisses the dialog, logs the row position to Mixpanel and passes the row text on.
 * setDismissListener has to be called before the dialog is shown for a choice to reach anyone;
 * without a listener, clicks are only logged.
 */
package me.fenvimex.music.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicShareMessageSelectorDialog extends DialogFragment {

    /**
     * Receives the chosen text, or null from the cancel and dismiss listeners set below; it may
     * stay null, and every call site checks for that.
     */
    IDialogDismissListener dismissListener ;

    public void setDismissListener(IDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    public static MusicShareMessageSelectorDialog newInstance() {
        return new MusicShareMessageSelectorDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater li = LayoutInflater.from(getActivity());
        View v = li.inflate(R.layout.dialog_music_share_message, null);
        builder.setView(v);

        // optString returns an empty string rather than null when the key is absent, so the
        // dismiss branch below is reached only if the lookup itself yields null. An empty value,
        // as when no config was fetched, fails to parse and leaves the list empty.
        JSONObject config = FenviMex.getInstance().pendingJson;
        String messageJson = config == null ? "" : config.optString("song_share_message");
        if (messageJson == null) {
            dismiss();
        } else {
            JSONObject values = null;
            try {
                // Malformed or empty text throws here; the exception is printed and values stays
                // null, so no adapter is set and the list shows nothing.
                values = new JSONObject(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (values != null) {
                // Rows follow the order keys() yields, and only the values are shown while the
                // keys are dropped; duplicate values become duplicate rows.
                Iterator<String> keys = values.keys();
                List<String> options = new ArrayList<String>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns a non-string value, such as a number, into its text, so
                    // every value yields a row.
                    String value = values.optString(key);
                    options.add(value);
                }

                ListView list = (ListView) v.findViewById(R.id.messageList);
                list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, options.toArray(new String[0])){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // The base adapter reuses convertView and fills android.R.id.text1; only
                        // the gravity is changed, so each message appears centered.
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setGravity(Gravity.CENTER);
                        return view;
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The text is read back from the adapter, so it is exactly the string
                        // shown in the row.
                        String value = parent.getItemAtPosition(position).toString();
                        dismiss();
                        JSONObject data = new JSONObject();
                        try {
                            // The zero-based row index is logged, not the text; for example, a tap
                            // on the third row sends MessageRow 2.
                            data.put("MessageRow",position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FenviMex.mixpanel.track("SongShareMessage", data);
                        FenviMex.mixpanel.flush();
                        if (dismissListener != null) {
                            dismissListener.onMessageSelected(value);
                        }
                    }
                });


            }
        }
        // Both this and the dismiss listener below pass null, which means no message was taken.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onMessageSelected(null);

                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onMessageSelected(null);

                }
            }
        });
        Dialog d = builder.create();
        // While there are rows, back and outside taps are both blocked, so the dialog normally
        // closes only through a row click; without rows, back closes it.
        ListAdapter rows = ((ListView) v.findViewById(R.id.messageList)).getAdapter();
        setCancelable(rows == null || rows.isEmpty());
        d.setCanceledOnTouchOutside(false);
        return d;
    }


    /**
     * Callback for the outcome: a non-null value is the selected message text, and null means the
     * dialog closed without one.
     */
    public interface IDialogDismissListener {
        public abstract void onMessageSelected(String value);
    }
}
