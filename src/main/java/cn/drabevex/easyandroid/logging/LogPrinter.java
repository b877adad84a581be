/*
 * Output target that prints one log line at a given priority and tag.
 */
package cn.drabevex.easyandroid.logging;

public interface LogPrinter {

    void print(int priority, String tag, String message);
}
