/*
 * Stand-in for the host platform's Log: writes to standard error, filling "{}" placeholders with
 * the arguments in order.
 */
package kd.bos.logging;

import java.util.regex.Matcher;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Throwable e) {
        write("ERROR", message + ": " + e);
    }

    private void write(String level, String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println(level + " " + name + " - " + message);
    }
}
