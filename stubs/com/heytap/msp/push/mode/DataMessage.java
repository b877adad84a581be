// Stand-in for Heytap (OPPO) push (com.heytap.msp, not served): a pass-through message.
package com.heytap.msp.push.mode;

public class DataMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
