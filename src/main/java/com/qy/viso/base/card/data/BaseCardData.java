package com.qy.viso.base.card.data;

/**
 * Data of one card in a card list. Its CardType picks the card view that shows it; the adapter
 * uses the type's ordinal as the view type.
 */
public abstract class BaseCardData {

    public enum CardType {
        SIMPLESUBTEXT,
        CENTERTEXT,
        FEED,
        FEEDBANNER,
        SECRETSPACEITEM,
        GRID,
        SWEETLEVEL,
        FEED_RECOMMEND,
        FEED_RECOMMEND_ITEM
    }

    private final CardType cardType;

    protected BaseCardData(CardType cardType) {
        this.cardType = cardType;
    }

    public CardType getCardType() {
        return cardType;
    }
}
