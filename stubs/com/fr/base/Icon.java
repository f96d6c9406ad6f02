// Stand-in for the report engine's toolbar icon.
package com.fr.base;

/**
 * A toolbar icon: its name and the path of its image. In XML an icon is an "Icon" element with
 * "name" and "image" attributes.
 */
public class Icon {

    public static final String XML_TAG = "Icon";

    private final String name;
    private final String imagePath;

    public Icon(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
