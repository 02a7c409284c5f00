/*
 * Base list fragment that keeps a spacer header the height of the action bar at the top of its
 * list and reports list scrolling to a SlitteActivity host. Each scroll callback turns the first
 * visible row into an absolute pixel offset. It does this with a cache of row heights keyed by
 * position, which is saved with the instance state and restored in onActivityCreated. The change
 * from the previous offset is sent to the activity only while the fragment is resumed. The
 * activity can in turn scroll the list through scrollView or reset it through onVisible, and
 * recalculateView re-applies the header height.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import androidx.fragment.app.ListFragment;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.SparseIntArrayParcelable;
import com.Renrivo.android.slitte.manager.ActionBarManager;

public class BaseListFragment extends ListFragment implements AbsListView.OnScrollListener, ActionBarManager.FreakyScrolling {


    /**
     * Offset seen by the previous onScroll, used to turn the absolute offset into a delta.
     */
    private int lastScrollY;

    /**
     * Measured height of each list row by adapter position; positions never recorded count as 0 in
     * getScrollY.
     */
    private SparseIntArray m_scrollItemsHeight;

    private boolean menuOpend;
    private View m_dummyHeader;
    /**
     * True only between onResume and onPause; onScroll ignores events while it is false.
     */
    private boolean mTappVisibile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_scrollItemsHeight = new SparseIntArray();

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the height cache saved by onSaveInstanceState under the same "test" key; a
        // missing entry gives null, which the next check replaces with an empty cache.
        if (savedInstanceState != null)
            m_scrollItemsHeight = savedInstanceState.getParcelable("test");
        if (m_scrollItemsHeight == null)
            m_scrollItemsHeight = new SparseIntArray();

        getListView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        // Inflated with the list as parent but not attached, so its layout params come from the
        // list and can be cast to AbsListView.LayoutParams below.
        m_dummyHeader = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dummy_header, getListView(), false);
        // The height change is posted to run later on the UI thread, after the header has been
        // added below.
        m_dummyHeader.post(new Runnable() {
            @Override
            public void run() {

                AbsListView.LayoutParams params = (AbsListView.LayoutParams) m_dummyHeader.getLayoutParams();
                params.height = ActionBarManager.getActionBarHeight();
                m_dummyHeader.setLayoutParams(params);
            }
        });
        getListView().addHeaderView(m_dummyHeader);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTappVisibile = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mTappVisibile = false;
    }

    /**
     * Re-applies the current action bar height to the header; before onActivityCreated the header
     * is null and nothing happens.
     */
    public void recalculateView(){
        if(m_dummyHeader != null)
            m_dummyHeader.post(new Runnable() {
                @Override
                public void run() {

                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) m_dummyHeader.getLayoutParams();
                    params.height = ActionBarManager.getActionBarHeight();
                    m_dummyHeader.setLayoutParams(params);
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps the cache so it can be stored in the Bundle; onActivityCreated reads it back.
        outState.putParcelable("test", new SparseIntArrayParcelable(m_scrollItemsHeight));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setListAdapter(null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (Build.VERSION.SDK_INT >= 11) {
            // Load the animation ourselves if the base class returned none
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            // A hardware layer is used only while the animation runs and is dropped in
            // onAnimationEnd; the getView() checks skip this once the view is gone.
            if (anim != null) {
                if (getView() != null)
                    getView().setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getView() != null)
                            getView().setLayerType(android.view.View.LAYER_TYPE_NONE, null);
                    }
                });
            }
        }
        return anim;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mTappVisibile) // if the tapp is visible, then only scroll
        {
            int scrollY = getScrollY();

            // The delta is negated, so scrolling down gives a negative value: from lastScrollY 200
            // to scrollY 230 the activity receives -30 and 230. Nothing is sent while menuOpend is
            // true or the host is not a SlitteActivity, but lastScrollY is still updated.
            if (getActivity() instanceof SlitteActivity && !menuOpend) {
                ((SlitteActivity) getActivity()).onTappScroll(-(scrollY - lastScrollY), scrollY);
            }
            lastScrollY = scrollY;
        }
    }


    /**
     * Adds up the cached heights from row 0 to the first visible row, subtracts that row's height,
     * and adds how far its top is above the list; it first stores the current height of that row.
     * Example: rows 0, 1 and 2 cached at 100 px, with row 2 first visible at top -30, give 300 +
     * 30 - 100 = 230. Without a view or a visible child it returns 0.
     */
    private int getScrollY() {
        View c = getView() != null ? getListView().getChildAt(0) : null; //this is the first visible row
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int top = c.getTop();

        m_scrollItemsHeight.delete(firstVisiblePosition);
        m_scrollItemsHeight.put(firstVisiblePosition, c.getHeight());

        int scrollY = 0;
        for (int i = firstVisiblePosition; i >= 0; i--) {
            scrollY += m_scrollItemsHeight.get(i);
        }
        return -top + scrollY - c.getHeight();
    }

    /**
     * Jumps back to the first row, the spacer header, when the activity reports a scroll of zero
     * or less.
     */
    public void onVisible() {
        if (getActivity() instanceof SlitteActivity) {
            if (((SlitteActivity) getActivity()).getScrollY() <= 0)
                getListView().setSelection(0);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Scrolls the list view's content to an absolute vertical offset, not by a relative amount;
     * any exception, such as the list not yet existing, is printed and swallowed.
     */
    @Override
    public void scrollView(int distance) {
        try {


            if (getListView() != null) {
                getListView().scrollTo(0, distance);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
