/*
 * Builds styled text one piece at a time. Each piece is held until the next append or create, then
 * copied into the shared builder, with a foreground color span if a color was set for it. A color
 * applies to one piece only and resets after use.
 */
package com.belnotra.sysdk.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 富文本工具：setXxx 作用于最近一次 getBuilder/append 传入的文字
 */
public class SpannableStringUtils {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {

        /**
         * Marks that no color is set, so a color equal to this value is treated as unset.
         */
        private static final int DEFAULT_VALUE = 0x12000000;

        private CharSequence text;
        private int foregroundColor = DEFAULT_VALUE;
        private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

        private Builder(CharSequence text) {
            this.text = text;
        }

        public Builder setForegroundColor(int color) {
            this.foregroundColor = color;
            return this;
        }

        public Builder append(CharSequence text) {
            // Commits the previous piece with its pending color before replacing it.
            setSpan();
            this.text = text;
            return this;
        }

        public SpannableStringBuilder create() {
            setSpan();
            return mBuilder;
        }

        private void setSpan() {
            // getBuilder("ab").append("cd").setForegroundColor(c).create() leaves "ab" plain and
            // spans "cd" from 2 to 4.
            int start = mBuilder.length();
            mBuilder.append(this.text);
            int end = mBuilder.length();
            if (foregroundColor != DEFAULT_VALUE) {
                mBuilder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                foregroundColor = DEFAULT_VALUE;
            }
        }
    }
}
