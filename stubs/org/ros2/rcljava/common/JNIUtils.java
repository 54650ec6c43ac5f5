/*
 * A plain stand-in for the ROS 2 Java runtime's JNIUtils. There is no native type support to load
 * here, so loading does nothing.
 */
package org.ros2.rcljava.common;

public final class JNIUtils {
  private JNIUtils() {
  }

  /**
   * Loads nothing and never throws, so the message classes initialise without native libraries.
   */
  public static void loadTypesupport(Class<?> cls) {
  }
}
