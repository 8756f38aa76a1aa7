package com.dorderix.mythoughtsandstories;

/**
 * Holder for one blog post: id, page url, name, photo url and view count.
 */
public class BlogPost {
        String id;
        String url;
        String name;
        String photo;
        String view_count;
        BlogPost(String id, String url, String name, String photo, String view_count)
        {
                // All five values are kept as strings, view_count too, exactly as the constructor
                // receives them.
                this.id = id;
                this.url = url;
                this.name = name;
                this.photo = photo;
                this.view_count = view_count;
        }
}
