/*
 * Flat record for one drawing: its category, row type, type, thumbnail and the ordered steps taken
 * from ImageObject.
 */
package com.obvador.draw3d.Model;

import java.util.ArrayList;

public class common {
    public String category;
    public String row_type;
    public String type;
    public String thumb_image;
    public ArrayList<ImageObject.dataobj.stepobj> steps;
}
