/*
 * Carries the user id of an ad. getUserId returns an empty string for a null id, but toString
 * prints the raw field, so an unset id shows there as null. NULL is one shared instance with no
 * id.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告的用户属性
 *
 */
@Getter
@Setter
public class User implements Serializable {

    /**
     * 用户的NULL空对象
     */
    static final User NULL = new User();

    /**
     * 用户id
     */
    private String userId;

    public User(String userId) {
        this.userId = userId;
    }

    public User() {

    }

    /**
     * Lombok generates no getter where one is written, so this method is the getter.
     */
    public String getUserId() {
        if (userId == null) {
            return "";
        }
        return userId;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
