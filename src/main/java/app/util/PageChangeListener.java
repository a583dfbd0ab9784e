package app.util;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares no members of its own beyond what ViewPager.j requires.
 */
public class PageChangeListener implements ViewPager.j {
}
