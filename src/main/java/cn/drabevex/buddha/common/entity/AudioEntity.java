/*
 * Holds one background track. Equality uses name and url only, and hashCode uses the same pair, so
 * hash-based sets and list lookups agree with each other.
 */
package cn.drabevex.buddha.common.entity;

import java.util.Objects;

/**
 * One background track, as /api/audio/audioList lists it and as AudioSettings stores it in JSON.
 * isFree 1 means the track needs no unlock. A new entity has an empty name and url.
 */
public class AudioEntity {
    /**
     * Starting at "" rather than null means getName and getUrl return "" for a new entity until a
     * setter changes them.
     */
    private String name = "";
    private String url = "";
    private String logo = "";
    private String type = "";
    /**
     * 0 when the data lacks it; that is not 1, so such a track needs unlocking.
     */
    private int isFree;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsFree() {
        return isFree;
    }

    /**
     * The same track is the same name and url, so a saved choice matches its entry in a freshly
     * loaded list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioEntity)) {
            return false;
        }
        AudioEntity that = (AudioEntity) o;
        // logo, type and isFree are ignored, so a track whose logo changed on the server still
        // matches the saved one.
        return Objects.equals(name, that.name) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }
}
