/*
 * Stand-in for the bytedance ad SDK's dislike reason (see TTAdSdk): one word that an ad's dislike dialog
 * lists.
 */
package com.bytedance.sdk.openadsdk;

public final class FilterWord {

    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
