/*
 * Base fragment that pairs a layout with a presenter. onCreate builds the presenter through
 * createPresenter and attaches this fragment as its view. onCreateView inflates getLayoutId and
 * then calls initViews. onDestroy detaches the view again.
 */
package com.sybelio.library.oralcommunication.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybelio.library.picturebook.contract.PagePresenterCallback;
import com.sybelio.library.picturebook.contract.PagePresenterViewType;

/** A fragment with a presenter that drives it: the presenter is made and attached on create. */
public abstract class OralBaseFragment<P extends PagePresenterCallback, V extends PagePresenterViewType> extends Fragment {

    protected P presenter;
    private View rootView;

    @NonNull
    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast is unchecked, so a subclass is expected to implement V.
        presenter.attachView((V) this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is set before initViews runs because findView reads it; findView called before
        // onCreateView would find no root.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter drops its view before the fragment's own teardown.
        presenter.detachView();
        super.onDestroy();
    }

    protected <E extends View> E findView(int id) {
        return rootView.findViewById(id);
    }
}
