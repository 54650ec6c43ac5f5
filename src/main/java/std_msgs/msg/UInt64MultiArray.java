/*
 * Holds a message made of a MultiArrayLayout and a list of Long values. Four instance getters
 * forward to static native functions that return long values. Class initialization loads the
 * native type-support library and exits the process if that fails. Setters return this for
 * chaining. equals and hashCode are both built from layout and data.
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

public final class UInt64MultiArray implements MessageDefinition {
  private static final Logger logger = LoggerFactory.getLogger(UInt64MultiArray.class);

  private MultiArrayLayout layout = new MultiArrayLayout();
  /**
   * Begins as an empty list; getData returns it directly, so callers can mutate the message
   * through it.
   */
  private List<Long> data = new ArrayList<Long>();

  public UInt64MultiArray() {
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
      // Executed once when the class is first initialized; an UnsatisfiedLinkError is logged and
      // followed by System.exit(1), which stops the JVM.
      JNIUtils.loadTypesupport(UInt64MultiArray.class);
    } catch (UnsatisfiedLinkError ule) {
      logger.error("Native code library failed to load.\n" + ule);
      System.exit(1);
    }
  }

  public UInt64MultiArray setLayout(MultiArrayLayout layout) {
    this.layout = layout;
    return this;
  }
  public MultiArrayLayout getLayout() {
    return layout;
  }
  /**
   * The list is stored, not copied, so the caller and the message share it.
   */
  public final UInt64MultiArray setData(final List<Long> data) {
    this.data = data;
    return this;
  }
 
 
  /**
   * The loop variable boxes each long into a Long, appended in order, e.g. {5, 9} gives [5, 9];
   * the list setter then stores it. An empty array gives an empty list, and a null array throws
   * NullPointerException.
   */
  public final UInt64MultiArray setData(final long[] data) {
    List<Long> dataList = new ArrayList<Long>();
    for(Long item: data) {
      dataList.add(item);
    }
    return this.setData(dataList);
  }

  public final List<Long> getData() {
    return this.data;
  }

  /**
   * Built from the same fields as equals, so equal messages get equal hashes; mutating them
   * changes the hash.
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

    UInt64MultiArray rhs = (UInt64MultiArray) obj;
    // Delegates to MultiArrayLayout.equals and List.equals, so order and length of data both
    // matter.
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
