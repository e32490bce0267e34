/*
 * Feeds a RecyclerView from a list of FriendListItem, choosing a layout per item type and binding
 * names, avatars, counts and click handlers. The hosting fragment has to implement NewAppLookup;
 * onBindViewHolder queries it by friend number for each friend row's new-app count and names.
 * Clicks go to small listener objects holding the adapter, which read its listener or edit its
 * items list directly. The adapter owns its items list: setItems copies into it, and removeItem
 * and InviteCardClickListener remove from it, each followed by a full notifyDataSetChanged.
 */
package me.fenvimex.ui.friends;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.fenvimex.model.FriendListItem;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseFragment fragment;
    List<FriendListItem> items;
    /**
     * Package-private so FriendItemClickListener and WaFriendClickListener can read it at click
     * time; it may be null.
     */
    ItemClickListener listener;

    /**
     * Checked once, in the constructor; rows bound later use this value even if the package's
     * install state changes afterwards.
     */
    Boolean waInstalled;

    ImageLoadingListener imageLoadingListener = new ImageLoadErrorListener();


    public FriendsAdapter(BaseFragment fragment, ItemClickListener listener) {
        this.fragment = fragment;
        items = new ArrayList<>();
        this.listener = listener;

        waInstalled = FenviMexUtils.isPackageInstalled(fragment.getActivity(), "com.whatsapp");

        // The lookup check runs after the fields are set, and a fragment that does not implement
        // NewAppLookup makes construction throw RuntimeException; onBindViewHolder relies on this
        // for its casts.
        if( fragment instanceof  NewAppLookup){

        }
        else throw new RuntimeException("Not Friends Fragment");
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * don't reach the adapter; an empty list clears every row.
     */
    public void setItems(List<FriendListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        // Handles types 0, 1, 3 and 4 as returned by getItemViewType; any other value leaves
        // holder null. Type 4 inflates its own layout but uses FriendHolder, so onBindViewHolder
        // binds it as a friend row.
        switch (viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item, parent,false);
                holder = new FriendHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item_wa, parent,false);
                holder = new WaFriendHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_invite_card, parent,false);
                holder = new InviteCardHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sophie_item, parent,false);
                holder = new FriendHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendListItem item = items.get(position);
        if(holder instanceof FriendHolder){
            FriendHolder friendHolder = (FriendHolder) holder;

            friendHolder.nameView.setText(item.getName());
            ImageLoader.getInstance().displayImage(item.getPicUri(), friendHolder.photoView, imageLoadingListener);

            friendHolder.musicCountView.setText(item.getMusicCount());
            friendHolder.appCountView.setText(item.getAppCount());
            friendHolder.gamesCountView.setText(item.getGameCount());

            // The new-app section follows the fragment's count for this number: 0 hides the count,
            // indicator, names and second line and centres the name vertically; any other count
            // shows them and moves the name to the bottom.
            int newAppCount = ((NewAppLookup) fragment).getNewAppCount(item.getNumber());
            if( newAppCount == 0 ){
                friendHolder.newAppCountView.setVisibility(View.GONE);
                friendHolder.newIndicator.setVisibility(View.GONE);
                friendHolder.appNamesView.setVisibility(View.GONE);
                friendHolder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                friendHolder.secondLine.setVisibility(View.GONE);
            }
            else{
                // txt_new_app_indication is used as a format string, with the count as its single
                // argument.
                String newAppIndication = String.format(
                        fragment.getResources().getString(R.string.txt_new_app_indication),
                        newAppCount);
                friendHolder.newAppCountView.setText(newAppIndication);
                friendHolder.newAppCountView.setVisibility(View.VISIBLE);

                String newAppNames = ((NewAppLookup) fragment).getNewAppNames(item.getNumber());
                if(newAppNames != null){
                    friendHolder.appNamesView.setText(newAppNames);
                }

                friendHolder.appNamesView.setVisibility(View.VISIBLE);
                friendHolder.newIndicator.setVisibility(View.VISIBLE);
                friendHolder.secondLine.setVisibility(View.VISIBLE);
                friendHolder.nameView.setGravity(Gravity.BOTTOM);
            }

            // Binding runs again whenever a holder is reused, so each bind replaces the previous
            // click listener along with its captured item and position.
            friendHolder.rootView.setOnClickListener(new FriendItemClickListener(this, item, position));
        }
        else if(holder instanceof WaFriendHolder){
            WaFriendHolder waHolder = (WaFriendHolder) holder;

            waHolder.whatsappIcon.setVisibility(waInstalled ? View.VISIBLE : View.GONE);

            waHolder.nameView.setText(item.getName());
            ImageLoader.getInstance().displayImage(item.getPicUri(), waHolder.photoView, imageLoadingListener);

            waHolder.rootView.setOnClickListener(new WaFriendClickListener(this, item, position));
        }
        else if(holder instanceof InviteCardHolder){
            ((InviteCardHolder)holder).inviteButton.setOnClickListener(new InviteCardClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FriendHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        ImageView photoView;
        TextView appCountView;
        TextView gamesCountView;
        TextView appNamesView;
        TextView newAppCountView;
        TextView musicCountView;
        View newIndicator;
        View secondLine;

        public FriendHolder(View view) {
            super(view);

            rootView = view;
            nameView = (TextView) view.findViewById(R.id.txtFrendName);
            photoView = (ImageView) view.findViewById(R.id.contact);
            appCountView = (TextView) view.findViewById(R.id.txtAppCount);
            gamesCountView = (TextView) view.findViewById(R.id.txtGamesCount);
            appNamesView = (TextView) view.findViewById(R.id.txtAppNames);
            newAppCountView = (TextView) view.findViewById(R.id.txtNewAppCount);
            musicCountView = (TextView) view.findViewById(R.id.txtMusicCount);

            newIndicator = view.findViewById(R.id.newIndicator);
            secondLine = view.findViewById(R.id.secondLine);
        }
    }

    class WaFriendHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        ImageView photoView;
        View whatsappIcon;

        public WaFriendHolder(View view) {
            super(view);

            rootView = view;
            nameView = (TextView) view.findViewById(R.id.txtFrendName);
            photoView = (ImageView) view.findViewById(R.id.contact);
            whatsappIcon = view.findViewById(R.id.whatsapp_icon);
        }
    }

    class InviteCardHolder extends RecyclerView.ViewHolder {

        Button inviteButton;
        public InviteCardHolder(View view) {
            super(view);
            inviteButton = (Button) view.findViewById(R.id.btnOk);
        }
    }


    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // A type-0 item whose number equals the fixed number compared here is reported as type 4
        // so it gets its own layout; every other item returns its own item type, e.g. 1 for a
        // WaFriendHolder row and 3 for the invite card.
        FriendListItem itemAt = items.get(position);
        if( itemAt.getItemType() == 0 && itemAt.getNumber().equalsIgnoreCase("1234512345")){
            return 4;
        }
        return items.get(position).getItemType();
    }

    /**
     * Receives clicks on friend and contact rows, with the item and the adapter position it was
     * bound at.
     */
    public interface ItemClickListener{

        void onItemClick(FriendListItem item, int position);
    }

    /**
     * Implemented by the hosting fragment and keyed by the friend's number; a null names string
     * leaves appNamesView's text as it was.
     */
    public interface NewAppLookup {

        int getNewAppCount(String number);
        String getNewAppNames(String number);
    }
}
