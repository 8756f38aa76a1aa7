/*
 * Plain holder for a single category name string.
 */
package com.dorderix.mythoughtsandstories;

public class RefCategory {
        String category;
        RefCategory(String category)
        {
                this.category = category;
        }
}
