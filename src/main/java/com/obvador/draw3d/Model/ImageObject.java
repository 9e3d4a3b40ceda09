package com.obvador.draw3d.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response type of Urls.urls.getDrawings; each dataobj is one drawing with its ordered steps.
 */
public class ImageObject implements  Serializable {
    public ArrayList<dataobj> data;

    public static class dataobj implements Serializable{
        public String category;
        public String type;
        public String thumb_image;
        public ArrayList<stepobj> steps;

        public static class stepobj implements Serializable {
            public ArrayList<imageobj> images;

            public class imageobj implements Serializable {
                public String image;
            }
        }

    }
}
