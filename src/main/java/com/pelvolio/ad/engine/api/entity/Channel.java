/*
 * Carries the channel id of an ad. getChannelId returns an empty string for a null id, but
 * toString prints the raw field, so an unset id shows there as null. NULL is one shared instance
 * with no id.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告的渠道信息
 *
 */
@Getter
@Setter
public class Channel implements Serializable {

    /**
     * 渠道的NULL空对象
     */
    static final Channel NULL = new Channel();

    /**
     * 渠道id
     */
    private String channelId;

    public Channel(String channelId) {
        this.channelId = channelId;
    }

    public Channel() {

    }

    /**
     * Lombok generates no getter where one is written, so this method is the getter.
     */
    public String getChannelId() {
        if (channelId == null) {
            return "";
        }
        return channelId;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "channelId='" + channelId + '\'' +
                '}';
    }
}
