package com.syrivik.sotaysuckhoe.Object;

/**
 * One tab of MainActivity: a category id from the server (or a fixed one) and its title.
 */
public class CategoryWeb {

    private String id;

    private String name;

    public CategoryWeb(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
