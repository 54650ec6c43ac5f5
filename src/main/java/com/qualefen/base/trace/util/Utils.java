/*
 * Formats a stack trace into indented text lines, turns thread time and wall time into a CPU usage
 * percentage string, and checks strings for null or empty. The stack overloads chain from the
 * no-argument form, which captures the current stack, through the array form, which sets no prefix
 * and no limit, to the three-argument form that builds the text.
 */
package com.qualefen.base.trace.util;

public class Utils {

    public static String getStack(){
        // A new Throwable records the stack at this point, so its first frames belong to these
        // helper methods rather than to the caller of interest.
        Throwable ex = new Throwable();
        return getStack(ex.getStackTrace());
    }

    public static String getStack(StackTraceElement[] stacks)  {
        return getStack(stacks, "", -1);
    }

    public static String getStack(StackTraceElement[] stacks,String prefix, int maxStackLength)  {
        // An array with fewer than three frames yields an empty string; a null array does too.
        if (stacks == null || stacks.length < 3) {
            return "";
        }
        if (maxStackLength < 0) {
            maxStackLength = Integer.MAX_VALUE;
        }

        StringBuilder traceBuilder = new StringBuilder(" \n");

        // The first three and last three frames are skipped, and maxStackLength is compared with
        // the index, not the count. With 10 frames and no limit, indices 3 to 6 give four lines; a
        // limit of 5 leaves only indices 3 and 4. With 3 to 6 frames nothing is appended, and only
        // the leading " \n" is returned.
        for (int i = 3; i < stacks.length - 3 && i < maxStackLength; i++) {
            traceBuilder.append(prefix);
            traceBuilder.append("at ");
            traceBuilder.append(stacks[i].getClassName());
            traceBuilder.append(":");
            traceBuilder.append(stacks[i].getMethodName());
            traceBuilder.append("(" + stacks[i].getLineNumber() + ")");
            traceBuilder.append("\n");
        }
        return traceBuilder.toString();
    }

    public static String calculateCpuUsage(long threadMillis, long wallMillis) {
        String rate = "100%";
        // With no positive thread time the result is "0%" only when wallMillis is above 1000,
        // otherwise "100%".
        if (threadMillis <= 0) {
            if (wallMillis > 1000) {
                rate = "0%";
            } else {
                rate = "100%";
            }
        } else if (threadMillis >= wallMillis) {
            rate = "100%";
        } else {
            // Reached only when wallMillis exceeds threadMillis, so the ratio is below 100;
            // threadMillis 500 and wallMillis 2000 give "25.00" followed by "%".
            float f1 = threadMillis * 1.0f;
            float rt = (f1 / wallMillis) * 100.0f;
            rate = String.format("%.2f", rt) + "%";
        }
        return rate;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.equals("");
    }
}
