package com.tg.message.msg;

/**
 * How a message type is shown: its icon, its label in a message, its name in the type filter,
 * and whether it is an AI event.
 */
public class MessageDisplay {
    public final String type;
    public final int iconResId;
    public final int msgLabelResId;
    public final int filterLabelResId;
    public final boolean isAi;

    public MessageDisplay(String type, int iconResId, int msgLabelResId, int filterLabelResId, boolean isAi) {
        this.type = type;
        this.iconResId = iconResId;
        this.msgLabelResId = msgLabelResId;
        this.filterLabelResId = filterLabelResId;
        this.isAi = isAi;
    }
}
