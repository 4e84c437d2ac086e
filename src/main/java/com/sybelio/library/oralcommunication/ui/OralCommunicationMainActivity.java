/*
 * Shows the oral lessons as a swipeable carousel of overlapping cards, with a blurred background,
 * a title, and either a star rating or an action button for the selected card. initViews asks the
 * presenter to load the cards, and the presenter hands back an adapter and a start index through
 * showCards. refreshCard then reads the Stone at the current position and the one before it to
 * choose between the rating, an open button and a locked button. Page changes update currentIndex,
 * tell the presenter which card is selected and ask the handler to redraw each OralCard child. On
 * later resumes, flags on the shared OralQuestionManager decide between a full reload and a
 * refresh, and finish saves that manager's data before resetting it.
 */
package com.sybelio.library.oralcommunication.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.customview.OralCard;
import com.sybelio.library.oralcommunication.customview.OralCommonLoadingView;
import com.sybelio.library.oralcommunication.customview.RatingBar;
import com.sybelio.library.oralcommunication.customview.ScaleTransformer;
import com.sybelio.library.oralcommunication.customview.ViewPagerIndicator;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralmvp.adapter.CardAdapter;
import com.sybelio.library.oralmvp.contract.OralMainPresenter;
import com.sybelio.library.oralmvp.contract.OralMainView;
import com.sybelio.library.oralmvp.presenter.OralMainPresenterImpl;
import com.sybelio.utils.DeviceInfo;
import com.sybelio.utils.Utils;

public class OralCommunicationMainActivity
        extends OralMVPActivity<OralMainPresenter, OralMainView>
        implements OralMainView,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OralCommonLoadingView.ReloadListener {

    private ScrollView rootScrollView;
    private ViewPager cardPager;
    private ViewPagerIndicator cardIndicator;
    private ImageView blurBackground;
    private TextView buttonText;
    private RatingBar ratingBar;
    private View buttonLayout;
    private Dialog cardLoadingDialog;
    /**
     * Skips the reload logic on the first onResume, since initViews has already asked the
     * presenter to load the cards.
     */
    private boolean firstResume = true;
    /**
     * Position of the selected card; showCards and onPageSelected both update it, and button
     * clicks send it as the answer index.
     */
    private int currentIndex = 0;

    @Override
    protected void initViews() {
        if (statusBarUtil != null) {
            statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        }
        rootLayout.setBackgroundColor(0xfffafafa);
        // Touches on the root layout are forwarded to the pager, so a swipe anywhere on the screen
        // moves the cards.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return cardPager.dispatchTouchEvent(event);
            }
        });
        rootScrollView = findView(R.id.oral_main_root);
        headerView.setTitle("");
        headerView.setBackIcon(R.drawable.back_blue_shadow);
        cardPager = findView(R.id.oral_main_card_view);
        cardPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (headerView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            headerView.setShadowVisibility(View.VISIBLE);
        }
        // Keeps up to 20 pages on each side of the current one attached, so neighbouring cards
        // stay built while swiping.
        cardPager.setOffscreenPageLimit(20);
        // A negative 54dp margin makes neighbouring pages overlap the current one, and the 0.8
        // scale transformer below draws them as smaller cards at the edges.
        cardPager.setPageMargin(Utils.dip2px(-54));
        cardPager.setCurrentItem(0);
        ScaleTransformer transformer = new ScaleTransformer();
        transformer.setScale(0.8f, 0.8f);
        cardPager.setPageTransformer(false, transformer);
        cardPager.addOnPageChangeListener(this);

        cardIndicator = findView(R.id.oral_main_card_indicator);
        blurBackground = findView(R.id.card_flur_bg);
        ratingBar = findView(R.id.result);
        buttonLayout = findView(R.id.oral_main_card_btn_layout);
        buttonLayout.setOnClickListener(this);
        buttonText = findView(R.id.oral_main_card_btn);
        buttonText.setText("");
        loadingView.setReloadListener(this);
        ((OralMainPresenterImpl) presenter).loadCards();
        onViewReady();
    }

    @Override
    public void showCards(CardAdapter adapter, int index) {
        // Any exception while binding the adapter shows a retryable error and returns before
        // refreshCard, so the header and button are not updated from data that failed to bind.
        try {
            cardPager.setAdapter(adapter);
            cardIndicator.setViewPager(cardPager);
            cardPager.setCurrentItem(index, true);
            currentIndex = index;
            cardIndicator.onPageSelected(currentIndex);
            cardIndicator.setVisibility(adapter.getCount() == 1 ? View.INVISIBLE : View.VISIBLE);
            // The 500 ms delay gives the pager time to lay out its child cards before the handler
            // redraws each of them.
            handler.sendMessageDelayed(handler.obtainMessage(), 500);
            onViewReady();
        } catch (Exception e) {
            e.printStackTrace();
            showError(1, 0, "课程数据加载失败", true);
            return;
        }
        refreshCard(currentIndex);

        // Posted so the scroll runs after the pending layout pass, when the scroll view knows its
        // full height; it leaves the view at the bottom.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rootScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (cardLoadingDialog == null) {
            return;
        }
        if (cardLoadingDialog.isShowing()) {
            showContent();
            cardLoadingDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String msg) {
        if (isFinishing()) {
            return;
        }
        OralCommonManager.showToast(msg);
    }

    @Override
    public void showPageLoading() {
        if (isFinishing()) {
            return;
        }
        if (cardLoadingDialog == null) {
            cardLoadingDialog = OralCommonManager.createLoadingDialog(this, "");
        }
        if (cardLoadingDialog.isShowing()) {
            return;
        }
        cardLoadingDialog.show();
    }

    @Override
    public void reload() {
        if (isFinishing()) {
            return;
        }
        ((OralMainPresenterImpl) presenter).loadCards();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        // The listener sits on the layout; the current button text is sent together with the
        // selected card index.
        if (v.getId() == R.id.oral_main_card_btn_layout) {
            ((OralMainPresenterImpl) presenter).submitAnswer(currentIndex, buttonText.getText().toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPageSelected(int position) {
        // refreshCard and currentIndex are updated before the presenter hears of the selection,
        // and the zero-delay message queues a redraw of every card until after this callback
        // returns.
        AudioPlayManager.getInstance().playAndPausePre("");
        refreshCard(position);
        currentIndex = position;
        ((OralMainPresenterImpl) presenter).selectCard(currentIndex);
        handler.sendMessageDelayed(handler.obtainMessage(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // loaded triggers a full loadCards and is then cleared; otherwise dirty triggers
            // refreshCards. dirty is cleared in both cases, so the same flag does not act twice.
            if (OralQuestionManager.getInstance().isLoaded()) {
                ((OralMainPresenterImpl) presenter).loadCards();
                OralQuestionManager.getInstance().setLoaded(false);
            } else if (OralQuestionManager.getInstance().isDirty()) {
                ((OralMainPresenterImpl) presenter).refreshCards();
            }
            OralQuestionManager.getInstance().setDirty(false);
        }
        onViewReady();
    }

    @Override
    public void finish() {
        // Main progress and answers are saved before reset is called on the same manager, and both
        // happen before super.finish.
        OralQuestionManager.getInstance().saveMainDoInfo();
        OralQuestionManager.getInstance().saveAnswers();
        OralQuestionManager.getInstance().reset();
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (statusBarUtil != null) {
            statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        }
    }

    @Override
    protected void goBack() {
        ((OralMainPresenterImpl) presenter).goBack();
    }

    @Override
    protected OralMainPresenter createPresenter() {
        return new OralMainPresenterImpl(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_oral_main_new;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skipped when the pager does not exist yet or the activity is destroyed, since a
            // delayed message can arrive after either.
            if (cardPager != null && !isDestroyed()) {
                // The pager's children are not in adapter order, so every card is refreshed.
                for (int i = 0; i < cardPager.getChildCount(); i++) {
                    // The cast expects every pager child to be an OralCard.
                    OralCard card = (OralCard) cardPager.getChildAt(i);
                    card.refresh();
                }
            }
        }
    };

    /**
     * Updates the background, title and bottom controls for the card at index from its Stone and
     * the Stone before it. Example: index 3 reads stones 3 and 2, so card 3 is locked when stone 2
     * has another stone_id and is unfinished; index 0 reads stone 0 twice, the ids match, and the
     * first card is never locked.
     */
    private void refreshCard(int index) {
        int lastIndex = index > 0 ? index - 1 : index;
        Stone lastStone = ((OralMainPresenterImpl) presenter).getStone(lastIndex);
        Stone stone = ((OralMainPresenterImpl) presenter).getStone(index);
        // The blurred thumbnail is loaded without disk caching and only when a URL is present;
        // otherwise the previous image stays.
        if (blurBackground != null && stone != null) {
            if (!Utils.isStringEmpty(stone.thumb_url)) {
                ImageLoader.with(this)
                        .url(stone.thumb_url)
                        .placeHolder(R.drawable.oral_rect_2384ff_bg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .blur(10)
                        .into(blurBackground);
            }
        }

        if (stone != null && !Utils.isStringEmpty(stone.stone_type_name)) {
            headerView.setTitle(stone.stone_type_name);
        }
        // A finished stone shows its star rating and hides the button; every other case shows the
        // button in either the open style or the locked style.
        if (stone != null && stone.is_finished) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(stone.star);
            buttonLayout.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            // An open tag on the first subject gives the open button whatever the state of the
            // previous stone.
            if (stone != null
                    && stone.stone_subject != null
                    && stone.stone_subject.size() > 0
                    && stone.stone_subject.get(0).isTagOpen) {
                buttonText.setText("");
                buttonLayout.setBackgroundResource(R.drawable.oral_rect_round_corner_50_2eaaf7_bg);
                buttonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // Locked while the previous stone is a different, unfinished one
                if (stone != null && lastStone != null
                        && !Utils.isStringEquals(lastStone.stone_id, stone.stone_id)
                        && !lastStone.is_finished) {
                    buttonLayout.setBackgroundResource(R.drawable.oral_rect_round_corner_d1d1d1_bg);
                    buttonText.setText("");
                    // 8 multiplied by AnswerDataStore.density sets the gap between the lock icon
                    // and the button text.
                    buttonText.setCompoundDrawablePadding((int) (8 * AnswerDataStore.density));
                    buttonText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.lock_white, 0, 0, 0);
                } else {
                    buttonLayout.setBackgroundResource(R.drawable.oral_rect_round_corner_50_2eaaf7_bg);
                    buttonText.setText("");
                    buttonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    protected OralMainView createView() {
        new DeviceInfo(this);
        return this;
    }
}
