/*
 * Wraps the media ad zone id; getAdZoneId reads an unset id as 0L, and the package-private NULL
 * instance is what AdRequest.getAdZone returns when no zone is set.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告位
 *
 */
@Setter
@Getter
public class AdZone implements Serializable {

    /**
     * 广告位的NULL空对象
     */
    static final AdZone NULL = new AdZone();

    /**
     * 广告位id(媒体广告位)
     */
    private Long adZoneId;

    public AdZone(Long adZoneId) {
        this.adZoneId = adZoneId;
    }

    public AdZone() {

    }

    public Long getAdZoneId() {
        if (adZoneId == null) {
            return 0L;
        }
        return adZoneId;
    }

    @Override
    public String toString() {
        return "AdZone{" +
                "adZoneId=" + adZoneId +
                '}';
    }
}
