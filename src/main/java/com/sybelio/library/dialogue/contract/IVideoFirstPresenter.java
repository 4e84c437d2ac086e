/*
 * Presenter base of the dialogue-video screen, bound to IVideoFirstView.
 */
package com.sybelio.library.dialogue.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class IVideoFirstPresenter extends OralPresenterImpl<IVideoFirstView> {
}
