/*
 * Feeds a ViewPager with one PictureBookFragment per page of a PictureBookInfo. Each page and its
 * progress go into the fragment's arguments as JSON strings. setData swaps the book and, when
 * asked, makes the pager rebuild. FragmentStatePagerAdapter calls getItem only when a page's
 * fragment has to be created.
 */
package com.sybelio.library.oralbase.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.ui.PictureBookFragment;
import com.sybelio.utils.GsonUtils;

/**
 * One page fragment per page of the book, made with the page, its progress so far, whether it is
 * the last page, the review flag and the book's orientation.
 */
public class PictureBookPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * This stays null until setData is called; getCount then returns 0, so getItem is not reached.
     */
    private PictureBookInfo info;

    public PictureBookPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(PictureBookInfo info, boolean updateContainer) {
        this.info = info;
        // Without this call the pager is not told of the new data, and fragments it already made
        // keep their old arguments.
        if (updateContainer) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return info == null ? 0 : info.questionContent.pictureBooks.pages.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_orientation", info.questionContent.pictureBooks.screenMode);
        bundle.putString("bundle_key_data", GsonUtils.getGsson().toJson(info.questionContent.pictureBooks.pages.get(position)));
        // The progress list is read by the page index, so it needs at least as many entries as
        // there are pages.
        bundle.putString("bundle_key_progress_data", GsonUtils.getGsson().toJson(info.progressBean.pictureBookProgressList.get(position)));
        // With 5 pages, only position 4 is marked as the last page.
        bundle.putBoolean("bundle_key_is_last_page", position == getCount() - 1);
        bundle.putBoolean("had_finished", info.hadFinished);
        PictureBookFragment fragment = new PictureBookFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
