/*
 * Holds one process-wide Checker; isChecked is false while none is set and otherwise returns that
 * checker's answer.
 */
package com.torletro.beautycircle.utility;

public class CheckerHolder {

    public interface Checker {
        boolean check();
    }

    private static Checker checker = null;

    public static boolean isChecked() {
        return (checker != null && checker.check());
    }

    public static void setChecker(Checker checker) {
        CheckerHolder.checker = checker;
    }
}
