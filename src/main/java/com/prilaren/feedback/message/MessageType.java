package com.prilaren.feedback.message;

/** What a chat item shows: a text, the preset question options, or the "solved?" ask. */
public enum MessageType {
    TEXT(0), OPTION(1), ASK(2);

    public final int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    public static MessageType typeForInt(int value) {
        for (MessageType type : values()) {
            if (type.typeValue == value) {
                return type;
            }
        }
        return TEXT;
    }

    public static int typeValueByType(MessageType type) {
        return type == null ? TEXT.typeValue : type.typeValue;
    }
}
