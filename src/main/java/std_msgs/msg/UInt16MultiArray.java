/*
 * Holds a message made of a MultiArrayLayout and a list of Short values. Four instance getters
 * forward to static native functions returning long values. The native type-support library is
 * loaded when the class initializes, and a load failure ends the process. Setters keep references
 * and return this for chaining. equals and hashCode both cover layout and data, so equal messages
 * hash alike.
 */
package std_msgs.msg;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UInt16MultiArray implements MessageDefinition {
  private static final Logger logger = LoggerFactory.getLogger(UInt16MultiArray.class);

  private MultiArrayLayout layout = new MultiArrayLayout();
  /**
   * Empty by default, never null unless a caller passes null to setData; getData hands out this
   * same live list.
   */
  private List<Short> data = new ArrayList<Short>();

  public UInt16MultiArray() {
  }

  public long getDestructorInstance() {
    return getDestructor();
  }

  public long getFromJavaConverterInstance() {
    return getFromJavaConverter();
  }

  public long getToJavaConverterInstance() {
    return getToJavaConverter();
  }

  public long getTypeSupportInstance() {
    return getTypeSupport();
  }

  static {
    try {
      // Loads the native library once per class; on UnsatisfiedLinkError the error is logged and
      // System.exit(1) stops the JVM.
      JNIUtils.loadTypesupport(UInt16MultiArray.class);
    } catch (UnsatisfiedLinkError ule) {
      logger.error("Native code library failed to load.\n" + ule);
      System.exit(1);
    }
  }

  public UInt16MultiArray setLayout(MultiArrayLayout layout) {
    this.layout = layout;
    return this;
  }
  public MultiArrayLayout getLayout() {
    return layout;
  }
  /**
   * No copy is made: the message and the caller share the list afterward.
   */
  public final UInt16MultiArray setData(final List<Short> data) {
    this.data = data;
    return this;
  }
 
 
  /**
   * Each short is autoboxed into a Short and appended in order, so {3, 7} becomes [3, 7]; the new
   * list then goes through the list setter. An empty array yields an empty list, and a null array
   * throws NullPointerException.
   */
  public final UInt16MultiArray setData(final short[] data) {
    List<Short> dataList = new ArrayList<Short>();
    for(short item: data) {
      dataList.add(item);
    }
    return this.setData(dataList);
  }

  public final List<Short> getData() {
    return this.data;
  }

  /**
   * The hash depends on mutable state, so changing layout or data while the message is a key in a
   * hash-based collection breaks lookups.
   */
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(layout).
      append(data).
      toHashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }

    UInt16MultiArray rhs = (UInt16MultiArray) obj;
    // Equality needs an equal layout and an element-by-element equal data list in the same order.
    return new EqualsBuilder().
        append(layout, rhs.layout).
        append(data, rhs.data).
        isEquals();
  }

  static public native long getTypeSupport();
  static public native long getDestructor();
  static public native long getFromJavaConverter();
  static public native long getToJavaConverter();
}
