/*
 * Base for list fragments in which every list action does nothing by default: delete, share,
 * sorting, reversing, view-mode change and item replacement. The item count is zero until a
 * subclass overrides it.
 */
package com.rb.hd.mxplayer.fragment;

import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment {
    public void deleteSelected() {
    }

    public int getItemCount() {
        return 0;
    }

    public void onViewModeChanged(int orientation) {
    }

    public void reverseOrder() {
    }

    public void setItems(ArrayList<VideoItem> arrayList) {
    }

    public void shareSelected() {
    }

    public void sortByName() {
    }

    public void sortByScore() {
    }
}
