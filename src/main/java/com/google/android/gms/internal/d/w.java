/*
 * Rejects a map entry whose key or value is null by throwing NullPointerException with the entry
 * in the message; the key is checked first, so a fully null entry is reported as a null key with
 * value text "null".
 */
package com.google.android.gms.internal.d;

/** Map中元素有效性检查 */
final class w {

    static void a(Object key, Object value) {
        if (key == null) {
            String valueText = String.valueOf(value);
            String message = "null key in entry: null=".concat(valueText);
            throw new NullPointerException(message);
        }

        if (value == null) {
            String keyText = key.toString();
            StringBuilder builder = new StringBuilder(keyText.length() + 26);
            builder.append("null value in entry: ").append(keyText).append("=null");
            String message = builder.toString();
            throw new NullPointerException(message);
        }
    }
}
