/*
 * Binds a ThemeView through the inherited attachView and detachView and adds no behaviour of its
 * own.
 */
package com.sybelio.library.picturebook;

import com.sybelio.library.mvp.view.ThemeView;
import com.sybelio.library.oralcommunication.ui.InteractiveThemeSecondActivity;

/** The theme screen reads its intent itself; the presenter only holds the view. */
public class ThemePresenter extends OralPresenterImpl<ThemeView> {

    public ThemePresenter(InteractiveThemeSecondActivity activity) {
    }
}
