package com.qy.viso.base.view.viewpager.headerviewpager;

import androidx.fragment.app.Fragment;

/**
 * Page fragment under a HeaderViewPager: each page names its scrolling view so the header
 * collapses and expands with it.
 */
public abstract class BaseHeaderFragment extends Fragment implements ScrollableContainers.ScrollableContainer {
}
