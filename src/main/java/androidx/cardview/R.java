package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int
            cardBackgroundColor = 2130903133,
            cardCornerRadius = 2130903134,
            cardElevation = 2130903135,
            cardMaxElevation = 2130903136,
            cardPreventCornerOverlap = 2130903137,
            cardUseCompatPadding = 2130903138,
            cardViewStyle = 2130903139,
            contentPadding = 2130903210,
            contentPaddingBottom = 2130903211,
            contentPaddingLeft = 2130903212,
            contentPaddingRight = 2130903213,
            contentPaddingTop = 2130903214;
    }

    public static final class color {
        private color() {}

        public static final int
            cardview_dark_background = 2131034154,
            cardview_light_background = 2131034155,
            cardview_shadow_end_color = 2131034156,
            cardview_shadow_start_color = 2131034157;
    }

    public static final class dimen {
        private dimen() {}

        public static final int
            cardview_compat_inset_shadow = 2131099727,
            cardview_default_elevation = 2131099728,
            cardview_default_radius = 2131099729;
    }

    public static final class style {
        private style() {}

        public static final int
            Base_CardView = 2131689486,
            CardView = 2131689669,
            CardView_Dark = 2131689670,
            CardView_Light = 2131689671;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[]
            CardView = {16843071, 16843072, 2130903133, 2130903134, 2130903135, 2130903136,
                           2130903137, 2130903138, 2130903210, 2130903211, 2130903212, 2130903213,
                           2130903214};
        public static final int
            CardView_android_minHeight = 1,
            CardView_android_minWidth = 0,
            CardView_cardBackgroundColor = 2,
            CardView_cardCornerRadius = 3,
            CardView_cardElevation = 4,
            CardView_cardMaxElevation = 5,
            CardView_cardPreventCornerOverlap = 6,
            CardView_cardUseCompatPadding = 7,
            CardView_contentPadding = 8,
            CardView_contentPaddingBottom = 9,
            CardView_contentPaddingLeft = 10,
            CardView_contentPaddingRight = 11,
            CardView_contentPaddingTop = 12;
    }
}
