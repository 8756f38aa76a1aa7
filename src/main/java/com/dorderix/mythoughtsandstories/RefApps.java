/*
 * Plain holder for one listed app: its short name, full name, image and store link, set only
 * through the constructor.
 */
package com.dorderix.mythoughtsandstories;

public class RefApps {
    String app_name;
    String app_full_name;
    String app_image;
    String app_store_link;

    RefApps(String app_name, String app_full_name, String app_image, String app_store_link)
    {
        this.app_name = app_name;
        this.app_full_name = app_full_name;
        this.app_image = app_image;
        this.app_store_link = app_store_link;
    }
}
