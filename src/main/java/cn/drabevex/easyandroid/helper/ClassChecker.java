/*
 * Reports whether a class with the given fully qualified name can be loaded, turning
 * ClassNotFoundException into false.
 */
package cn.drabevex.easyandroid.helper;

public class ClassChecker {
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
}
