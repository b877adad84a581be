/*
 * Carries one score record as a Serializable bean of six String fields: gameType, gameUserId,
 * gameUserNickname, gameUserAvatar, gameUserOaid and scoreValue, each with a plain getter and
 * setter.
 */
package cn.drabevex.muyu.entitiy;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written to object streams or put in a Bundle, and
 * every field is a String, so all of them serialize.
 */
public class RankScore implements Serializable {
    private String gameType;
    private String gameUserAvatar;
    private String gameUserId;
    private String gameUserNickname;
    private String gameUserOaid;
    /**
     * The score is kept as a String, so callers must parse it before any numeric ordering or
     * arithmetic.
     */
    private String scoreValue;

    public String getGameType() {
        return gameType;
    }

    public String getGameUserAvatar() {
        return gameUserAvatar;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserNickname() {
        return gameUserNickname;
    }

    public String getGameUserOaid() {
        return gameUserOaid;
    }

    public String getScoreValue() {
        return scoreValue;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setGameUserAvatar(String gameUserAvatar) {
        this.gameUserAvatar = gameUserAvatar;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setGameUserNickname(String gameUserNickname) {
        this.gameUserNickname = gameUserNickname;
    }

    public void setGameUserOaid(String gameUserOaid) {
        this.gameUserOaid = gameUserOaid;
    }

    public void setScoreValue(String scoreValue) {
        this.scoreValue = scoreValue;
    }
}
