/*
 * Holds one avatar's picture URL, price, id, price type and a state flag. The no-argument
 * constructor lets reflective mappers build it; state is the only field that can change after
 * construction.
 */
package com.quadarel.genius.database;

public class Avatar {
    private String pic_url;
    private int price;
    private int id;
    private String typeOfPrice;
    private boolean state;

    public Avatar() {
    }

    public Avatar(String pic_url, int price, int id, String typeOfPrice, boolean state) {
        this.pic_url = pic_url;
        this.price = price;
        this.id = id;
        this.typeOfPrice = typeOfPrice;
        this.state = state;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getTypeOfPrice() {
        return typeOfPrice;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
