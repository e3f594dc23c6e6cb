/*
 * Immutable record of one plan, set once in the constructor and read through getters. The duration
 * argument becomes the name that getName returns.
 */
package com.dratevio.user_module.model;

/**
 * One VIP plan of the product list. Its name is the plan's duration.
 */
public final class ProductInfo {

    private final int id;

    private final String price;

    private final String name;

    private final String discount;

    /**
     * Price and discount are kept as the strings passed in, with no parsing or checks; a null is
     * stored as given.
     */
    public ProductInfo(int id, String price, String duration, String discount, double timelenght) {
        this.id = id;
        this.price = price;
        this.name = duration;
        this.discount = discount;
    }

    public final int getId() {
        return id;
    }

    public final String getPrice() {
        return price;
    }

    public final String getName() {
        return name;
    }

    public final String getDiscount() {
        return discount;
    }
}
