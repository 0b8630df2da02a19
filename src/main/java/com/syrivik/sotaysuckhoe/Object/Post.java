/*
 * Plain data holder for one post, mapped by the DatabaseKey annotations to the "Post" table with
 * pid as its key. The list screen fills it from JSON or reads it back from that table.
 */
package com.syrivik.sotaysuckhoe.Object;

import com.syrivik.sotaysuckhoe.DatabaseKey;

@DatabaseKey.PrimaryKey("pid")
@DatabaseKey.Table("Post")
public class Post {

    public String pid;

    public String title;

    public String content;

    public String description;

    public String date;

    public String image;

    public Post() {
    }

    public Post(String pid, String title, String description, String content, String date, String image) {
        this.pid = pid;
        this.title = title;
        this.content = content;
        this.description = description;
        this.date = date;
        this.image = image;
    }
}
