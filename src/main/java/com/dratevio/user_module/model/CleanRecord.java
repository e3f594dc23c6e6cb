/*
 * Mutable holder for one clean_record row: a token that cannot be changed after construction, plus
 * nullable cleanCount and totalCleanSize that setters may replace.
 */
package com.dratevio.user_module.model;

/**
 * 用户清理
 */
public final class CleanRecord {

    private String token;

    private Integer cleanCount;

    private Long totalCleanSize;

    public CleanRecord(String token, Integer cleanCount, Long totalCleanSize) {
        // checkNotNullParameter throws on a null token, so getToken never returns null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
        this.cleanCount = cleanCount;
        this.totalCleanSize = totalCleanSize;
    }

    public final String getToken() {
        return token;
    }

    public final void setCleanCount(Integer cleanCount) {
        this.cleanCount = cleanCount;
    }

    public final void setTotalCleanSize(Long totalCleanSize) {
        this.totalCleanSize = totalCleanSize;
    }

    public final Integer getCleanCount() {
        return cleanCount;
    }

    public final Long getTotalCleanSize() {
        return totalCleanSize;
    }
}
