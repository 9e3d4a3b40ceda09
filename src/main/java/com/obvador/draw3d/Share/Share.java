/*
 * Holds static state shared across the whole app process: the downloaded drawings, two app lists,
 * a combined list and selection indices.
 */
package com.obvador.draw3d.Share;

import com.obvador.draw3d.Model.AppsModel;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.Model.common;

import java.util.ArrayList;

public class Share {

    /**
     * Starts as an empty list, so code can loop over it before any download fills it.
     */
    public static ArrayList<ImageObject.dataobj> datalist = new ArrayList<>();

    public static ArrayList<AppsModel> applicationlist = new ArrayList<>();
    public static ArrayList<AppsModel> al_appsModels = new ArrayList<>();

    public static ArrayList<common> all_list = new ArrayList<>();

    public static int position;
    /**
     * Starts at zero, the first item.
     */
    public static int current_item_position = 0;
    public static int SELECTED = 0;
}
