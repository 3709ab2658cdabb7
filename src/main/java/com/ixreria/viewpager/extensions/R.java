package com.ixreria.viewpager.extensions;

public final class R {

    public static final class attr {
        public static final int dividerColor = 2130772000;
        public static final int dividerPadding = 2130772003;
        public static final int indicatorColor = 2130771998;
        public static final int indicatorHeight = 2130772001;
        public static final int scrollOffset = 2130772005;
        public static final int shouldExpand = 2130772007;
        public static final int tabBackground = 2130772006;
        public static final int tabPaddingLeftRight = 2130772004;
        public static final int textAllCaps = 2130772008;
        public static final int underlineColor = 2130771999;
        public static final int underlineHeight = 2130772002;
    }

    public static final class color {
        public static final int background_tab_pressed = 2131296257;
    }

    public static final class drawable {
        public static final int background_tab = 2130837508;
    }

    public static final class styleable {
        public static final int PagerSlidingTabStrip_dividerColor = 2;
        public static final int PagerSlidingTabStrip_dividerPadding = 5;
        public static final int PagerSlidingTabStrip_indicatorColor = 0;
        public static final int PagerSlidingTabStrip_indicatorHeight = 3;
        public static final int PagerSlidingTabStrip_scrollOffset = 7;
        public static final int PagerSlidingTabStrip_shouldExpand = 9;
        public static final int PagerSlidingTabStrip_tabBackground = 8;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_textAllCaps = 10;
        public static final int PagerSlidingTabStrip_underlineColor = 1;
        public static final int PagerSlidingTabStrip_underlineHeight = 4;
        public static final int[] PagerSlidingTabStrip = {2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008};
    }
}
