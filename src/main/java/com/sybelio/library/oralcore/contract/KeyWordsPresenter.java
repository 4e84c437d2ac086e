/*
 * Abstract base that binds the key-words presenter to KeyWordsView and adds nothing.
 */
package com.sybelio.library.oralcore.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class KeyWordsPresenter extends OralPresenterImpl<KeyWordsView> {
}
