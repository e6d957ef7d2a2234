/*
 * Accumulates text from chained append calls, writing the current replacement string in place of
 * any null argument; setNullReplaceStr changes that replacement for later appends.
 */
package com.belnotra.sysdk.utils;

public class UIStringBuilder {

    public static final String EMPITY_REPLACE_TYPE = "";
    public StringBuilder builder;
    public String nullReplaced;

    public UIStringBuilder() {
        builder = new StringBuilder();
        nullReplaced = EMPITY_REPLACE_TYPE;
    }

    public UIStringBuilder append(CharSequence str) {
        if (str == null) {
            builder.append(nullReplaced);
        } else {
            builder.append(str);
        }
        return this;
    }

    public void setNullReplaceStr(String str) {
        // Mapping null back to EMPITY_REPLACE_TYPE keeps StringBuilder from appending the literal
        // text "null" for null inputs.
        nullReplaced = str == null ? EMPITY_REPLACE_TYPE : str;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

}
