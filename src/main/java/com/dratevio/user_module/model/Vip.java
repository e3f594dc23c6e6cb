/*
 * Holder for one vip row: a required non-null id and a nullable expirationtime, both fixed after
 * construction.
 */
package com.dratevio.user_module.model;

/**
 * 用户会员
 */
public final class Vip {

    private String id;

    private Long expirationtime;

    public Vip(String id, Long expirationtime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.expirationtime = expirationtime;
    }

    public final String getId() {
        return id;
    }

    public final Long getExpirationtime() {
        return expirationtime;
    }
}
