/*
 * Toggles one song's selection when its row in MusicShareActivity is tapped, keeping the
 * activity's selectedItems, its title count and the checkboxes in step.
 */
package me.fenvimex.myzone;

import android.view.View;

import me.fenvimex.music.db.MusicItem;
import me.fenvimex2.R;

class SelectionClickListener implements View.OnClickListener {

        final MusicShareActivity.MusicAdapter adapter;
        final MusicShareActivity.ItemViewHolder holder;
        final MusicItem item;

        SelectionClickListener(MusicShareActivity.MusicAdapter adapter,MusicShareActivity.ItemViewHolder holder,MusicItem item) {
            this.adapter = adapter;
            this.holder = holder;
            this.item = item;
        }

        public void onClick(View view) {
            boolean checkBoxStatus = false;
            // A tap on an unchecked row asks to select, and a tap on a checked row asks to
            // unselect.
            if (!holder.checkBox.isChecked()) {
                checkBoxStatus = true;
            }

            // Adding happens only below maxSelection; with five already chosen, a tap on a sixth
            // row falls into the branch below.
            if (checkBoxStatus && adapter.activity.selectedItems.size() < adapter.activity.maxSelection) {
                holder.checkBox.setChecked(checkBoxStatus);
                adapter.activity.selectedItems.add(item);
                String title = String.format(adapter.activity.getResources().getString(R.string.select_songs_to_share), adapter.activity.selectedItems.size(), adapter.activity.maxSelection);
                adapter.activity.titleView.setText(title);
                adapter.notifyDataSetChanged();
            } else {
                holder.checkBox.setChecked(checkBoxStatus);
                // remove does nothing when the item is absent. After notifyDataSetChanged,
                // onBindViewHolder sets every checkbox from selectedItems, so the list decides
                // what each row finally shows.
                adapter.activity.selectedItems.remove(item);
                String title = String.format(adapter.activity.getResources().getString(R.string.select_songs_to_share), adapter.activity.selectedItems.size(), adapter.activity.maxSelection);
                adapter.activity.titleView.setText(title);
                adapter.notifyDataSetChanged();
            }
        }
    }
