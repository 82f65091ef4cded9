/*
 * Inflates the fixed draggable bottom layout for the live screen into its container without
 * attaching it, and keeps no state or behaviour of its own.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources.LayoutRes2;

public class LiveDraggableBottomFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bc_live_fragment_draggable_bottom, container, false);
    }

}
