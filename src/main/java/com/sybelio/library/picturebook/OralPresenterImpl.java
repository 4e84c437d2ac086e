/*
 * Keeps the attached view in a protected field for subclasses; detachView sets it back to null.
 */
package com.sybelio.library.picturebook;

import com.sybelio.library.oralcommunication.ui.OralView;

public class OralPresenterImpl<V extends OralView> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
