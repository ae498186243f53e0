package com.welrovia;

/**
 * Attribute sets of the app's own views, as obtainStyledAttributes takes them.
 */
public final class AppStyles {

    public static final class Styleable {
        /**
         * GuideArrow's attributes at the indexes it reads: 0 color, 1 start anchor, 2 stroke width,
         * 3 end anchor (declared in this order in attrs.xml, so their ids ascend as required).
         */
        public static final int[] GuideArrow = {
                R.attr.arrowColor, R.attr.startAnchor, R.attr.strokeWidth, R.attr.endAnchor
        };
    }
}
