/*
 * A plain stand-in for the ROS 2 Java runtime's ServiceDefinition: an empty marker interface.
 */
package org.ros2.rcljava.interfaces;

public interface ServiceDefinition {
}
