/*
 * Gives the app's fragments a common template: a subclass names its layout, sets up the view in
 * initView and reacts to clicks in onViewClick. The fragment itself is the single click listener
 * for those views.
 */
package lib.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId(), hands the view to initView, and routes the clicks of the views given to
 * setOnClickListeners to onViewClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void onViewClick(View view, int viewId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to container.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    protected void setOnClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A view without an id passes View.NO_ID.
        onViewClick(view, view.getId());
    }
}
