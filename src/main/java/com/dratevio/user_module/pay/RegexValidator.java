/*
 * Reports whether a string contains any character outside A-Z, a-z and 0-9: "AB12" gives false and
 * "AB-12" gives true.
 */
package com.dratevio.user_module.pay;

import java.util.regex.Pattern;

public final class RegexValidator {
    public static final RegexValidator instance = new RegexValidator();
    private RegexValidator() {}

    public final boolean isMatch(String str) {
        return Pattern.compile("[^A-Za-z0-9]")
                .matcher((CharSequence)str)
                .find();
    }
}
