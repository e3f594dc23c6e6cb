/*
 * Mutable holder for one user row. The token is fixed at construction and must not be null.
 * publicKey, brith and gender can only be set through the constructor, while cleanCount,
 * totalCleanSize and username also have setters. Every field except token may be null.
 */
package com.dratevio.user_module.model;

public final class User {

    private String token;

    private String publicKey;

    private Integer cleanCount;

    private Long totalCleanSize;

    private Long brith;

    private String gender;

    private String username;

    public User(String token, String publicKey, Integer cleanCount, 
                Long totalCleanSize, Long brith, String gender, String username) {
        // Rejects a null token by throwing, so getToken never returns null; other arguments are
        // stored as given, nulls included.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
        this.publicKey = publicKey;
        this.cleanCount = cleanCount;
        this.totalCleanSize = totalCleanSize;
        this.brith = brith;
        this.gender = gender;
        this.username = username;
    }

    public final String getToken() {
        return token;
    }

    /**
     * Setters replace values without checks; the change reaches the database only when the object
     * is passed to an insert or update.
     */
    public final void setCleanCount(Integer cleanCount) {
        this.cleanCount = cleanCount;
    }

    public final void setTotalCleanSize(Long totalCleanSize) {
        this.totalCleanSize = totalCleanSize;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final Integer getCleanCount() {
        return cleanCount;
    }

    public final Long getTotalCleanSize() {
        return totalCleanSize;
    }

    public final Long getBrith() {
        return brith;
    }

    public final String getGender() {
        return gender;
    }

    public final String getUsername() {
        return username;
    }
}
