/*
 * Stand-in for the pattern view library's utilities (not served by any registry).
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * The dots in the order they were drawn, each as its number on the grid (row * columns +
     * column), so the top row of a 3x3 grid from left to right gives "012".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder result = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            result.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return result.toString();
    }
}
