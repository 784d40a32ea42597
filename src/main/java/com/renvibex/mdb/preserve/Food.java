/*
 * Holds a food record that is written to Firebase and ordered by absolute expiry. expirationTime
 * is a millisecond offset added to buyTime to give the expiry instant, and both compareTo and
 * toFoodWidget work from that sum. Public fields, getters and setters, and the no-argument
 * constructor fit Firebase's object mapping for setValue and reads.
 */
package com.renvibex.mdb.preserve;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Food implements Comparable, Serializable {
    public String foodName;
    public Long expirationTime;
    public Long buyTime;
    public String ownerID;
    public String foodID;

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodID() {
        return foodID;
    }

    public void setFoodID(String foodID) {
        this.foodID = foodID;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Long getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(Long buyTime) {
        this.buyTime = buyTime;
    }

    /**
     * Needed by Firebase to rebuild objects read from the database.
     */
    public Food() {}

    public Food(String foodName, Long expirationTime, Long buyTime, String ownerID) {
        this.foodName = foodName;
        this.expirationTime = expirationTime;
        this.buyTime = buyTime;
        this.ownerID = ownerID;
    }

    public Food(String foodName, Long expirationTime, Long buyTime, String foodID, String ownerID) {
        this.foodID = foodID;
        this.foodName = foodName;
        this.expirationTime = expirationTime;
        this.buyTime = buyTime;
        this.ownerID = ownerID;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Starts at 1, so any object that is not exactly a Food sorts after this one.
        int result = 1;

        if(o.getClass() == this.getClass()) {
            Food otherFood = (Food) o;

            // Both Long fields are unboxed here, so they must be non-null. Sums of 100 and 200
            // give -1, equal sums give 0, and a larger sum leaves result at 1.
            if(this.expirationTime + this.buyTime <= otherFood.expirationTime + otherFood.buyTime) {
                result = (this.expirationTime+this.buyTime < otherFood.expirationTime+otherFood.buyTime) ? -1 : 0;
            }
        }
        return result;
    }

    // For conversion from regular Food item to food item with expiration date
    // in string format
    public FoodWidget toFoodWidget() {
        // The expiry instant is buyTime + offset, formatted as MM/dd/yy for display.
        Date date = new Date(this.expirationTime + this.buyTime);
        SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");
        String dateText = df2.format(date);
        return new FoodWidget(this.foodName, dateText);
    }

}
