/*
 * Result screen view: star count, main button text, and back button visibility as a View
 * visibility constant.
 */
package com.sybelio.library.oralmvp.contract;

import com.sybelio.library.oralcommunication.ui.OralView;

public interface OralResultView extends OralView {

    void showStarResult(int star);

    void setResultButtonText(String text);

    void setBackVisibility(int visibility);
}
