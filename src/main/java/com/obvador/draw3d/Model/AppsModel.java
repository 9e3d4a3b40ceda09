/*
 * Plain holder of string fields for one listed app. The fields are public, so Gson fills and
 * writes them directly by field name, and the accessors are conveniences for other code.
 */
package com.obvador.draw3d.Model;

/**
 * One entry of the more-apps list. Gson writes and reads lists of it as the "splashdata" cache.
 */
public class AppsModel {
    public String name;
    public String icon;
    public String link;
    /**
     * Capitalised because package is a Java keyword; Gson maps it to the JSON key "Package".
     */
    public String Package;
    public String short_description;
    public String title;
    public String api;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * link has a setter but no getter; readers use the public field.
     */
    public void setLink(String link) {
        this.link = link;
    }

    public String getPackage() {
        return Package;
    }

    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
