/*
 * A paging fragment whose only behavior is to inflate the empty-page layout without attaching it
 * to the container, leaving attachment to the fragment manager.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutRes2;

public class EmptyPageFragment extends BasePagingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bc_fragment_page_empty, container, false);
    }
}
