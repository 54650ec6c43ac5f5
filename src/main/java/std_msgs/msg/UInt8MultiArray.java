/*
 * Holds a message made of a MultiArrayLayout and a list of boxed bytes, stored the same way as in
 * Int8MultiArray. Four instance getters forward to static native functions that return long
 * values. A static initializer loads the native type-support library and exits the process on
 * failure. Setters keep the given references and return this for chaining. equals and hashCode
 * compare layout and data together.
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

public final class UInt8MultiArray implements MessageDefinition {
  private static final Logger logger = LoggerFactory.getLogger(UInt8MultiArray.class);

  private MultiArrayLayout layout = new MultiArrayLayout();
  /**
   * Empty list by default; getData returns this same list, so changes through it alter the
   * message's equality and hash.
   */
  private List<java.lang.Byte> data = new ArrayList<java.lang.Byte>();

  public UInt8MultiArray() {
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
      // One-time load at class initialization; if it throws UnsatisfiedLinkError, the message is
      // logged and System.exit(1) ends the JVM.
      JNIUtils.loadTypesupport(UInt8MultiArray.class);
    } catch (UnsatisfiedLinkError ule) {
      logger.error("Native code library failed to load.\n" + ule);
      System.exit(1);
    }
  }

  public UInt8MultiArray setLayout(MultiArrayLayout layout) {
    this.layout = layout;
    return this;
  }
  public MultiArrayLayout getLayout() {
    return layout;
  }
  /**
   * Stores the caller's list directly, without copying or checking for null.
   */
  public final UInt8MultiArray setData(final List<java.lang.Byte> data) {
    this.data = data;
    return this;
  }
  
 
  /**
   * Boxes each byte, in order, into a new ArrayList and passes it to the list setter; {0, 127}
   * becomes [0, 127]. An empty array gives an empty list, and a null array throws
   * NullPointerException at the loop.
   */
  public final UInt8MultiArray setData(final byte[] data) {
    List<java.lang.Byte> dataList = new ArrayList<java.lang.Byte>();
    for(java.lang.Byte item: data) {
      dataList.add(item);
    }
    return this.setData(dataList);
  }

  public final List<java.lang.Byte> getData() {
    return this.data;
  }

  /**
   * Uses seeds 17 and 37 over layout then data; both are mutable, so do not change them while the
   * message sits in a hash-based collection.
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

    UInt8MultiArray rhs = (UInt8MultiArray) obj;
    // Layout equality comes from MultiArrayLayout.equals; data must match element by element in
    // the same order.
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
