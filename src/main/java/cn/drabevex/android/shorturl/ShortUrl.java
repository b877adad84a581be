/*
 * Pair of a short URL and a long URL, set only in the constructor and only read afterwards.
 */
package cn.drabevex.android.shorturl;

/**
 * A shortened link (/api/common/shorten): the short URL and the long URL it leads to.
 */
public class ShortUrl {
    private String shortUrl;
    private String longUrl;

    public ShortUrl(String shortUrl, String longUrl) {
        this.shortUrl = shortUrl;
        this.longUrl = longUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }
}
