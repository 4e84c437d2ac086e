/*
 * Lesson home view: it shows the card pager at an index, short messages and a page loading state.
 */
package com.sybelio.library.oralmvp.contract;

import com.sybelio.library.oralcommunication.ui.OralView;
import com.sybelio.library.oralmvp.adapter.CardAdapter;

public interface OralMainView extends OralView {

    void showCards(CardAdapter adapter, int index);

    void showMessage(String msg);

    void showPageLoading();
}
