/*
 * Lists rows from the contacts provider's Data table whose MIME type and account type match fixed
 * values, most recently contacted first, and lets the user pick one. onCreate reads the
 * music_share and music_data extras, runs the query and binds the cursor to ContactCursorAdapter.
 * For each row, bindView builds a ContactInfo and wires a ContactClickListener that leads to a
 * ContactSelectHandler. A SearchTextWatcher is attached to the search bar, and the adapter's
 * runQueryOnBackgroundThread serves filter requests with a LIKE match on the display name. Avatars
 * load by URI through ImageLoader, and ImageFallbackListener picks one of avatarImages when a load
 * fails.
 */
package me.fenvimex.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

public class FenviMexInviteActivity extends AppCompatActivity
{
    private static final String TAG = FenviMexInviteActivity.class.getSimpleName();

    ListView listView;

    ContactCursorAdapter adapter;

    /**
     * Static, so the rotation through avatarImages carries on across rows, adapters and activity
     * instances in the same process. ImageFallbackListener advances it and wraps it back to 0.
     */
    static int fallbackIndex = 0;

    /**
     * Fallback avatars, used in turn by ImageFallbackListener when a load fails. Entry 0 is also
     * set directly when a row has no contact URI.
     */
    int avatarImages[] =
            {
                    R.drawable.avatar_circle_01,
                    R.drawable.avatar_circle_02,
                    R.drawable.avatar_circle_03,
                    R.drawable.avatar_circle_04,
                    R.drawable.avatar_circle_05
            };

    EditText searchBar;

    /**
     * Boxed, but onCreate overwrites it with the primitive from getBooleanExtra, so it holds a
     * value from then on. ContactSelectHandler reads it when a contact is picked.
     */
    Boolean musicShare = false;

    /**
     * JSON array text of the songs to share. MusicShareMessageHandler parses it when a message is
     * chosen.
     */
    String musicData = null;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvimex_invite_activity);

        listView = (ListView) findViewById(R.id.listView);

        setTitle ("Invite Friends");
        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The extras are read after the toolbar setup so that the setTitle below replaces "Invite
        // Friends" in share mode.
        musicShare = getIntent ().getBooleanExtra ("music_share", false);

        musicData = getIntent ().getStringExtra ("music_data");

        if (musicShare)
        {
            setTitle ("Select a friend to send");
            // finish only schedules the activity to close, so the rest of onCreate still runs: the
            // query, the adapter and the search bar.
            if (musicData == null)
            {
                finish ();
            }
        }

        Cursor cursor = queryContacts (this);

        // The cursor passes to the adapter, which is what CursorAdapter reads and swaps from here
        // on.
        adapter = new ContactCursorAdapter (this, cursor, new ContactSelectHandler (this));

        listView.setAdapter (adapter);

        searchBar = (EditText) findViewById (R.id.search_bar);

        searchBar.addTextChangedListener(new SearchTextWatcher (this));
    }

    /**
     * Returns all columns of every Data row whose MIME type equals the first value and whose raw
     * contact account type equals the second. Rows are ordered by LAST_TIME_CONTACTED descending.
     * ContentResolver.query can return null if the provider cannot be reached.
     */
    Cursor queryContacts (Context context)
    {
        String what[] =
                {
                        "vnd.android.cursor.item/vnd.com.whatsapp.profile",
                        "com.whatsapp"
                };

        // The ? placeholders bind to what[] in order, so the where string and the array must stay
        // aligned.
        String where = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
        return context.getContentResolver().query (ContactsContract.Data.CONTENT_URI, null, where, what, ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED + " DESC");
    }

    public interface OnContactSelectedListener
    {
        void onContactSelected (ContactInfo info);
    }

    /**
     * A per-row snapshot filled in bindView, so a click handler keeps the values after the cursor
     * has moved on.
     */
    class ContactInfo
    {
        String displayName;

        String phoneNumber;

        String contactId;
    }

    /**
     * Binds each cursor row to a contact item. It also answers filter requests with a fresh cursor
     * that CursorAdapter swaps in.
     */
    class ContactCursorAdapter extends CursorAdapter implements Filterable
    {
        OnContactSelectedListener listener;

        public ContactCursorAdapter (Context context, Cursor c, OnContactSelectedListener listener)
        {
            // With false the adapter does not requery the cursor by itself when the data changes;
            // new data arrives only through a new cursor, such as a filter result.
            super (context, c, false);
            this.listener = listener;
        }

        /**
         * Lets helpers such as ImageFallbackListener reach the enclosing activity's avatarImages.
         */
        FenviMexInviteActivity getActivity ()
        {
            return FenviMexInviteActivity.this;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Every row uses the same layout; attachToRoot is false because the list attaches the
            // row itself.
            return LayoutInflater.from(FenviMexInviteActivity.this).inflate(R.layout.fenvimex_invite_item, parent, false);
        }

        @Override
        public void bindView (View view, Context context, Cursor cursor)
        {
            // The three views are looked up on every bind, since no holder is cached on the row.
            final TextView nameView = (TextView) view.findViewById (R.id.name);
            final ImageView imgView = (ImageView) view.findViewById (R.id.avatar);
            final View containerView = view.findViewById (R.id.itemContainer);

            final ContactInfo contactInfo = new ContactInfo ();

            String name = cursor.getString (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contact_id = cursor.getString (cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            // DATA3 is expected to contain a '+' followed by the number. A row without a DATA3 or
            // without a '+' in it gets an empty number.
            String data3 = cursor.getString (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
            int index = data3 == null ? -1 : data3.indexOf ("+");
            contactInfo.displayName = name;
            // The number is kept from the first '+' onward. For example, DATA3 "Message +100"
            // gives "+100", while "100" gives "".
            contactInfo.phoneNumber = index < 0 ? "" : data3.substring (index);

            contactInfo.contactId = contact_id;

            nameView.setText (contactInfo.displayName);

            // phoneNumber may be "" here. What getContactUri returns for that is decided inside
            // it.
            Uri uri = FenviMexUtils.getContactUri(FenviMexInviteActivity.this, contactInfo.phoneNumber);

            // With no URI a recycled row goes back to the item's default avatar, and a load still
            // running for the previous contact is cancelled.
            if (uri != null)
            {
                // ImageFallbackListener replaces the avatar only if this load fails.
                ImageLoader.getInstance ().displayImage (uri.toString(), imgView, new ImageFallbackListener(this));
            }
            else
            {
                ImageLoader.getInstance ().cancelDisplayTask (imgView);
                imgView.setImageResource (R.drawable.avatar_circle_01);
            }

            // A new listener is set on each bind, so a recycled row always clicks through to the
            // contact it now shows.
            containerView.setOnClickListener (new ContactClickListener (this, contactInfo));

        }

        /**
         * A null filter restores the full list through queryContacts. A non-null filter uses the
         * FilterQueryProvider if one is set, and otherwise runs a name search. CursorAdapter's
         * filter calls this off the UI thread.
         */
        @Override
        public Cursor runQueryOnBackgroundThread (CharSequence filter)
        {
            Cursor cursor = null;
            if (filter == null)
            {
                cursor = queryContacts (FenviMexInviteActivity.this);
            }
            else
            {
                FilterQueryProvider p = getFilterQueryProvider ();
                if (p != null)
                {
                    Log.e (TAG, p.toString ());
                    cursor = p.runQuery (filter);
                }
                else
                {
                    // The text is wrapped in % so LIKE matches it anywhere in the name: "an"
                    // becomes "%an%", which matches "Dan" and, since SQLite's LIKE ignores ASCII
                    // case, "Anna". A % or _ typed by the user also acts as a wildcard.
                    final String what[] =
                            {
                                    "vnd.android.cursor.item/vnd.com.whatsapp.profile",
                                    "com.whatsapp",
                                    "%" + filter.toString () + "%"
                            };
                    String where = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
                    // Unlike queryContacts, this query passes no sort order, so filtered rows come
                    // back in the provider's default order.
                    cursor = FenviMexInviteActivity.this.getContentResolver ().query(ContactsContract.Data.CONTENT_URI, null, where, what, null);
                }
            }

            return cursor;
        }

        @Override
        public CharSequence convertToString(Cursor cursor)
        {
            return super.convertToString(cursor);
        }


    }

    /**
     * Looks up the same three views of fenvimex_invite_item that bindView finds on each bind.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        ImageView avatarView;
        View containerView;


        public ContactViewHolder (View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById (R.id.name);
            avatarView = (ImageView) itemView.findViewById (R.id.avatar);
            containerView = itemView.findViewById (R.id.itemContainer);
        }
    }
}
