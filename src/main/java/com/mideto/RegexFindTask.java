/*
 * Deferred Kotlin Function0 that, when invoked, returns the first regex match in input at or after
 * startIndex, or null when none matches.
 */
package com.mideto;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

// Wraps a Regex.find(input, startIndex) call.
public final class RegexFindTask implements Function0 {
    public final Regex regex;
    public final CharSequence input;
    public final int startIndex;

    public RegexFindTask(Regex r, CharSequence in, int start) {
        regex = r;
        input = in;
        startIndex = start;
    }

    @Override
    public final Object invoke() {
        Regex.Companion companion = Regex.Companion;
        return regex.find(input, startIndex);
    }
}
