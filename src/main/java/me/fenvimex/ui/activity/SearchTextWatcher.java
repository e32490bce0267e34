package me.fenvimex.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the invite list by name as the user types in the search bar.
 */
class SearchTextWatcher implements TextWatcher
{
    final FenviMexInviteActivity activity;

    SearchTextWatcher (FenviMexInviteActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Only onTextChanged acts, filtering on every keystroke; this callback and afterTextChanged
     * are left empty.
     */
    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count)
    {
        // An empty search passes null, which brings back the full, recency-ordered list.
        activity.adapter.getFilter ().filter (s.length () == 0 ? null : s);
    }

    @Override
    public void afterTextChanged (Editable s)
    {
    }
}
