/*
 * Immutable pair of the title text and the drawable resource id for one drawer row.
 */
package com.obvador.draw3d.Model;

/**
 * One entry of the navigation drawer: its title and icon.
 */
public class DrawerItem {
    String ItemName;
    int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.ItemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
