/*
 * A plain stand-in for the ROS 2 Java runtime's MessageDefinition: only the instance methods the
 * message classes implement.
 */
package org.ros2.rcljava.interfaces;

public interface MessageDefinition {
  long getDestructorInstance();

  long getFromJavaConverterInstance();

  long getToJavaConverterInstance();

  long getTypeSupportInstance();
}
