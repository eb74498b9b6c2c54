package com.google.android.gms.internal.d;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

/** 生成提示错误信息 */
public final class u {

  /**
   * Substitutes each {@code %s} in {@code template} with an argument. These are matched by
   * position - the first {@code %s} gets {@code args[0]}, etc. If there are more arguments than
   * placeholders, the unmatched arguments will be appended to the end of the formatted message in
   * square braces.
   *
   * @param template a non-null string containing 0 or more {@code %s} placeholders.
   * @param args the arguments to be substituted into the message template. Arguments are converted
   *     to strings using {@link Object#toString()}; null arguments become {@code "null"}.
   */
  public static String a(@CheckForNull String template, @CheckForNull Object... args) {
    // Each argument is replaced in the args array by its string form first, so a toString that
    // throws cannot stop the message from being built.
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg == null) {
        arg = "null";
      } else {
        try {
          arg = arg.toString();
        } catch (Exception e) {
          // If toString fails, the warning is logged and the argument is replaced with a marker of
          // the form <ClassName@hexIdentityHash threw ExceptionClass>.
          String className = arg.getClass().getName();
          String hashCode = Integer.toHexString(System.identityHashCode(arg));
          StringBuilder objectNameBuilder =
              new StringBuilder(String.valueOf(className).length() + 1 + String.valueOf(hashCode).length());
          objectNameBuilder.append(className).append('@').append(hashCode);
          String objectName = objectNameBuilder.toString();
          Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", ("Exception during lenientFormat for " + objectName), e);
          String exceptionName = String.valueOf(e.getClass().getName());
          // The 9 extra chars are "<" (1), " threw " (7) and ">" (1).
          StringBuilder resultBuilder = new StringBuilder(objectName.length() + 9 + exceptionName.length());
          resultBuilder.append("<").append(objectName).append(" threw ").append(exceptionName).append(">");
          arg = resultBuilder.toString();
        }
      }
      args[i] = arg;
    }

    // The capacity is an estimate of 16 chars per argument plus the template length.
    StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
    int argIndex = 0;
    int templateStart = 0;
    // When the arguments run out, any remaining %s stays in the output as literal text.
    while (argIndex < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }

      builder.append(template, templateStart, placeholderStart);
      builder.append(args[argIndex]);
      templateStart = placeholderStart + 2;
      ++argIndex;
    }

    builder.append(template, templateStart, template.length());
    // Leftover arguments go at the end. For example, template "a %s" with args (1, 2, 3) gives "a
    // 1 [2, 3]".
    if (argIndex < args.length) {
      builder.append(" [");
      builder.append(args[argIndex]);
      int nextIndex = argIndex + 1;
      while (nextIndex < args.length) {
        builder.append(", ");
        builder.append(args[nextIndex]);
        ++nextIndex;
      }

      builder.append(']');
    }

    return builder.toString();
  }
}
