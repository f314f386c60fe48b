/*
 * Serializable holder of seventeen values, so instances can travel through Java serialization, for
 * example as a Serializable Intent extra. Numeric fields use Integer, so each may be null.
 */
package com.elvorix.mesjidku.model;

import java.io.Serializable;
import java.util.List;

public class modelPostJualKomunitas implements Serializable {

    /**
     * Auto-unboxing a null from getId, getPrice or another Integer getter into an int throws
     * NullPointerException at the caller.
     */
    private Integer id;
    private Integer userId;
    private Integer communityId;
    private String title;
    private Integer price;
    private String location;
    private String caption;
    private String description;
    /**
     * The constructor always overwrites this null initializer, so the field ends up holding
     * whatever list was passed, possibly null.
     */
    private List<String> image = null;
    private String createdAt;
    private String updatedAt;
    private String type;
    private Integer totalComments;
    private String username;
    private String userPhoto;
    private String whatsapp;
    private String device_token;


    /**
     * Serialization succeeds only if the image list's runtime class is itself Serializable, such
     * as ArrayList. Otherwise, writing the object fails with NotSerializableException.
     */
    public modelPostJualKomunitas(Integer id, Integer userId, Integer communityId, String title, Integer price,
                                  String location, String caption, String description, List<String> image, String createdAt,
                                  String updatedAt, String type, Integer totalComments, String username, String userPhoto, String whatsapp, String device_token) {
        this.id = id;
        this.userId = userId;
        this.communityId = communityId;
        this.title = title;
        this.price = price;
        this.location = location;
        this.caption = caption;
        this.description = description;
        this.image = image;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.type = type;
        this.totalComments = totalComments;
        this.username = username;
        this.userPhoto = userPhoto;
        this.whatsapp = whatsapp;
        this.device_token = device_token;
    }

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getCommunityId() {
        return communityId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPrice() {
        return price;
    }

    public String getLocation() {
        return location;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so edits through it change this object's state.
     */
    public List<String> getImage() {
        return image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getType() {
        return type;
    }

    public Integer getTotalComments() {
        return totalComments;
    }

    public String getUsername() {
        return username;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getDevice_token() {
        return device_token;
    }

}
