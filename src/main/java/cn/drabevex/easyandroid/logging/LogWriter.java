package cn.drabevex.easyandroid.logging;

/**
 * 日志写入器
 */
public interface LogWriter {

    /**
     * 写入log
     */
    void write(int priority, String tag, String message);
}
