package com.sybelio.library.oralbase.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

/** Presenter contract of the picture book screen. */
public abstract class OralPresenter extends OralPresenterImpl<PictureBookView> {
}
