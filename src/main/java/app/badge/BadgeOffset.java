/*
 * Pairs a badge anchor with an integer offset; both are set once in the constructor and only read
 * back through the two getters.
 */
package app.badge;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;

public class BadgeOffset {
    private BadgeAnchor anchor;
    private int offset;

    public BadgeOffset(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }
}
