package com.sybelio.library.picturebook.contract;

/** A picture book page as its page presenter drives it. */
public interface PagePresenterViewType {
}
