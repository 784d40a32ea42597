/*
 * Holds an email and its fridge Food list; the empty constructor leaves both null.
 */
package com.renvibex.mdb.preserve;

import java.util.ArrayList;

public class User {

    String email;
    ArrayList<Food> foodInFridge;

    public User() {
    }

    public User(String email, ArrayList<Food> foodInFridge) {
        this.email = email;
        this.foodInFridge = foodInFridge;
    }
}
