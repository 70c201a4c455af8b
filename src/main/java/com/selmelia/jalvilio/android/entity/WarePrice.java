/*
 * Serializable holder for one price of a ware: an id, a display name and the price. The price is
 * kept as text, so no parsing or rounding happens here.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 商品的一个价格
 */
public class WarePrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Text rather than a number; code that computes with a price must parse it first.
     */
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
