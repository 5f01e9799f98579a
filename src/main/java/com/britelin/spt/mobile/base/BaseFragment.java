package com.britelin.spt.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: onCreateView keeps the subclass content view in {@link #view} and then calls
 * initFindView, so subclasses look their widgets up through view.findViewById.
 */
public abstract class BaseFragment extends Fragment {
    /** Root view returned by getContentView. */
    protected View view;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept after detach, so late handler messages still get a Context.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = getContentView(inflater, container, false);
        initFindView(savedInstanceState);
        return view;
    }

    /** The host activity, also after the fragment has been detached. */
    public Activity getMyActivity() {
        return mActivity != null ? mActivity : getActivity();
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    protected abstract void initFindView(Bundle savedInstanceState);
}
