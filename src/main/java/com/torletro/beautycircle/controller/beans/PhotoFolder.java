package com.torletro.beautycircle.controller.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos on the device ("All" for every photo), as the photo picker lists it.
 */
public class PhotoFolder {
    private String name;
    private String path;
    private List<Photo> photos = new ArrayList<>();
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
