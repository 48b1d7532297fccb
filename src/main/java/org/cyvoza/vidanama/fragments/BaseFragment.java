/*
 * Fragment base that marks subclasses as ScrollableFragmentContract.ScrollableView; adds no code
 * itself.
 */
package org.cyvoza.vidanama.fragments;

import android.support.v4.app.Fragment;

import unnamed.ScrollableFragmentContract;

public abstract class BaseFragment extends Fragment implements ScrollableFragmentContract.ScrollableView {
}
