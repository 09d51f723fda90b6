package com.velvibex.overseas.micasdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A page of FoundationActivity. Its view is inflated once from layoutRId() and kept: when the
 * page comes back from the back stack the same view (with what the player typed) is shown again.
 * A page found by its tag with rootView == null has no view yet (newInstance builds a new one).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The page's view, null until it is first created.
     */
    protected View rootView;
    /**
     * The activity the page is shown in.
     */
    protected BaseActivity activity;

    /**
     * The page's layout.
     */
    protected abstract int layoutRId();

    /**
     * Finds the views in rootView and sets them up.
     */
    protected abstract void initViews();

    /**
     * Sets the views' listeners.
     */
    protected abstract void setViewsEvent();

    /**
     * Loads the page's data.
     */
    protected abstract void loadData();

    /**
     * Called once the layout is inflated, before initViews.
     */
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null && getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(layoutRId(), container, false);
            onCreateView(inflater, container, savedInstanceState, rootView);
            initViews();
            setViewsEvent();
            loadData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            // The kept view is still in the old container: take it out before it is added again.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
