/*
 * Builds a Throwable for a native crash. Its stack trace lists each line of the native stack text
 * as its own frame, followed by the given Java frames.
 */
package com.prilaren.capturer.core;

import java.util.ArrayList;
import java.util.List;

public class NativeThrowable extends Throwable {

    public NativeThrowable(String message, String nativeStack, StackTraceElement[] stackTraceElements) {
        super(message);
        setStackTrace(composeStackElements(nativeStack, stackTraceElements));
    }

    private StackTraceElement[] composeStackElements(String nativeStack, StackTraceElement[] stackTraceElements) {
        StackTraceElement[] nativeStackTraceElements = splitStack(nativeStack);
        // With no native text the Java frames are used unchanged. stackTraceElements must not be
        // null on either path.
        if (nativeStackTraceElements == null) return stackTraceElements;

        // Example: native text "a\nb" with three Java frames gives five elements: a, b, then the
        // three Java frames in order.
        StackTraceElement[] elements = new StackTraceElement[nativeStackTraceElements.length + stackTraceElements.length];
        int i = 0;
        for (int j = 0; j < nativeStackTraceElements.length; j++, i++) {
            elements[i] = nativeStackTraceElements[j];
        }
        for (int j = 0; j < stackTraceElements.length; j++, i++) {
            elements[i] = stackTraceElements[j];
        }
        return elements;
    }

    private StackTraceElement[] splitStack(String stack) {
        if (stack == null) return null;
        String[] items = stack.split("\n");
        List<StackTraceElement> elementList = new ArrayList<>(32);
        for (String item : items) {
            // Line number -2 makes StackTraceElement treat each text line as a native-method
            // frame. An empty native string still yields one blank frame, because splitting ""
            // returns one element.
            StackTraceElement element = new StackTraceElement(item + ".", "", "", -2);
            elementList.add(element);
        }
        StackTraceElement[] elements = new StackTraceElement[elementList.size()];
        return elementList.toArray(elements);
    }

}
