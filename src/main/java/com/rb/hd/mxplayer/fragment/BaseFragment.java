/*
 * Empty abstract Fragment supertype that adds no members; SharedVideoList extends it.
 */
package com.rb.hd.mxplayer.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
