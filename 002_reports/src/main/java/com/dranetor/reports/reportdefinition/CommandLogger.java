/*
 * Builds one text line per command step and writes it through a log4j logger, only when that
 * logger is enabled for the given level. The describe family turns the context and argument values
 * into text, recursing into collections and object arrays. The text helpers quote, escape and
 * shorten single strings. Every member is static and keeps no state between calls.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Writes the log lines of commands. Every step of a command (create, prepare, execute, undo, redo
 * ...) logs twice: once on entering (entering = true, with the arguments) and once on leaving
 * (entering = false, with the command built or run). The many log* names are the steps' names for
 * the same line: "&lt;command&gt; &lt;begin|end&gt; [command] context {arguments}".
 */
public final class CommandLogger
{
    /** Longest text written whole; longer texts are cut (see abbreviate). */
    private static final int MAX_TEXT = 64;

    /**
     * Private so the class is never instantiated; callers use the static methods only.
     */
    private CommandLogger()
    {
    }

    /**
     * Example: log(logger, level, "Move", cmd, true, ctx, 3, "a") writes "Move begin [cmd] ctx {3,
     * a}", with ctx, 3 and "a" each passed through describe.
     */
    public static void log(Logger logger, Priority level, String commandName, Object command, boolean entering, Object context, Object... args)
    {
        // Returning before the buffer is built means a disabled level costs no string work, and a
        // null logger is simply ignored.
        if (logger == null || !logger.isEnabledFor(level))
            return;
        StringBuffer line = new StringBuffer();
        // The begin or end tag is taken from entering, so a step's two lines differ only here and
        // in what the caller passes.
        line.append(commandName).append(entering ? " begin" : " end");
        // The command goes in through its own toString, not describe, so a command that is a
        // collection gets no extra brackets.
        if (command != null)
            line.append(" [").append(command).append(']');
        if (context != null)
            line.append(' ').append(describe(context));
        // args is null only when a caller passes a null array explicitly; an empty argument list
        // leaves the braces out.
        if (args != null && args.length > 0)
            line.append(" {").append(listToString(java.util.Arrays.asList(args))).append('}');
        logger.log(level, line.toString());
    }

    /**
     * Each alias passes its arguments to log unchanged, so the name picked by a caller has no
     * effect on the line written.
     */
    public static void logCreate(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCreation(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logFactory(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logFactoryCall(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCall(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logPrepare(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logInitialize(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logExecute(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logExecution(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCommand(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCommandState(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCommandChange(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logApplyCommand(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logApply(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logPerform(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logRevert(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logUndo(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logRedo(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCapture(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logCaptureOriginal(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logState(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logStep(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logHandling(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logDescribed(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logEntry(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logExit(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logStart(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logEnd(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void logFinish(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void trace(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }
    public static void traceRun(Logger l, Priority p, String n, Object c, boolean e, Object x, Object... a) { log(l, p, n, c, e, x, a); }

    /** A collection or array written as its elements, anything else as its text. */
    public static String log(Object value)
    {
        // Same result as describe.
        return describe(value);
    }

    public static String describe(Object value)
    {
        // Null turns into the word null rather than throwing.
        if (value == null)
            return "null";
        // Collections are bracketed and their elements are described in turn, so a list holding
        // [a, b] and c gives "[[a, b], c]".
        if (value instanceof Collection)
            return describeCollection((Collection)value);
        // Object arrays, String[] included, are listed without brackets: {1, 2} gives "1, 2" while
        // a list of the same gives "[1, 2]".
        if (value instanceof Object[])
            return listToString(java.util.Arrays.asList((Object[])value));
        // Primitive arrays are not Object[], so they reach this line and print as their default
        // toString.
        return value.toString();
    }

    public static String describeCollection(Collection values)
    {
        return values == null ? "null" : "[" + listToString(values) + "]";
    }

    /**
     * Used when the static type is an array; unlike describe, this overload adds no brackets.
     */
    public static String listToString(Object[] values)
    {
        return values == null ? "null" : listToString(java.util.Arrays.asList(values));
    }

    /**
     * Unlike listToString(Object[]), this wraps the elements in brackets, as describe does for
     * collections.
     */
    public static String describeCollection(Object[] values)
    {
        return values == null ? "null" : describeCollection(java.util.Arrays.asList(values));
    }

    public static String listToString(Collection values)
    {
        if (values == null)
            return "null";
        StringBuffer buf = new StringBuffer();
        // The separator is appended only while another element follows, so an empty collection
        // gives "" and one element gets no trailing comma.
        for (Iterator it = values.iterator(); it.hasNext(); )
        {
            buf.append(describe(it.next()));
            if (it.hasNext())
                buf.append(", ");
        }
        return buf.toString();
    }

    /** Text quoted and escaped, cut to MAX_TEXT characters. */
    public static String describeText(String text)
    {
        return formatText(text);
    }

    public static String formatText(String text)
    {
        // Shortening runs before escaping, so the limit counts raw characters: a 70-character text
        // keeps its first 64, gains "...", and only then gets escaped and quoted.
        return text == null ? "null" : "\"" + escape(abbreviate(text)) + "\"";
    }

    public static String formatValue(String value)
    {
        return formatText(value);
    }

    /** Line breaks, tabs, quotes and backslashes written as escapes, so a value stays on one log line. */
    public static String escape(String text)
    {
        // Null comes back as null, not as the word null; formatText handles null before calling
        // this method.
        if (text == null)
            return null;
        // The length is only a starting capacity; each escape adds one character, and the buffer
        // grows as needed.
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Only these five characters are rewritten; every other character, other control
            // characters included, is copied as it stands.
            switch (c)
            {
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            case '"': buf.append("\\\""); break;
            case '\\': buf.append("\\\\"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /** The text itself if short, else its first MAX_TEXT characters and "...". */
    public static String abbreviate(String text)
    {
        // A text of exactly MAX_TEXT characters comes back whole; at 65 characters the result is
        // 64 characters plus "...", 67 in all.
        if (text == null || text.length() <= MAX_TEXT)
            return text;
        return text.substring(0, MAX_TEXT) + "...";
    }
}
