/*
 * Registers itself with the pager in its constructor, then on each scroll callback raises the
 * elevation of the card being left and the card being approached, in proportion to the scroll
 * offset. The base elevation is read from the adapter's getAspectRatio. Direction is worked out by
 * comparing the new offset with the one kept from the previous callback. The page-transform,
 * selection and scroll-state callbacks do nothing.
 */
package org.cyvoza.vidanama.Views;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import unnamed.CardAdapter;

/**
 * Adjusts the elevation of the card views in a view pager while scrolling.
 */

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private CardAdapter mAdapter;
    /**
     * Offset from the last in-range scroll callback; it starts at 0, so the first scroll is
     * treated as going right.
     */
    private float mLastOffset;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        float realCurrentOffset;
        float baseElevation = mAdapter.getAspectRatio();
        float currentElevation;
        float nextElevation;
        int current;
        int next;
        // A shrinking offset means moving toward page i, so the card at i + 1 is the one being
        // left and the offset is flipped.
        if (mLastOffset > v) {
            // Going left
            current = i + 1;
            next = i;
            realCurrentOffset = 1 - v;
        } else {
            // Going right.
            current = i;
            next = i + 1;
            realCurrentOffset = v;
        }

        // Only touch the cards when both positions are inside the adapter.
        if (next <= mAdapter.getCount() - 1 && current <= mAdapter.getCount() - 1) {
            CardView currentCard = mAdapter.getView(current);
            if (currentCard != null) {
                // With base 2 and offset 0.25, the current card gets 2 * 0.75 + 2 = 3.5 and the
                // next card gets 0.25 * 2 + 2 = 2.5, so each value lies between base and twice
                // base.
                currentElevation = baseElevation * 1.0f * (1.0f - realCurrentOffset) + baseElevation;
                currentCard.setCardElevation(currentElevation);
            }
            CardView nextCard = mAdapter.getView(next);
            if (nextCard != null) {
                nextElevation = realCurrentOffset * (1.0f * baseElevation) + baseElevation;
                nextCard.setCardElevation(nextElevation);
            }
            // Stored only inside the range check, so a scroll past the last page keeps the earlier
            // offset.
            mLastOffset = v;
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void transformPage(View page, float position) {

    }
}
