/*
 * Display-only pair of a food name and its preformatted expiration date text.
 */
package com.renvibex.mdb.preserve;

public class FoodWidget {

    public String foodName;
    public String expirationDate;

    public FoodWidget(String foodName, String expirationDate) {
        this.foodName = foodName;
        this.expirationDate = expirationDate;
    }

}
