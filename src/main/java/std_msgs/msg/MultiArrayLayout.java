/*
 * Describes the shape of a multi-array as a list of MultiArrayDimension entries plus an int
 * offset. Each array class in this package embeds one, so their equality and hash depend on it.
 * Like them, it loads its native type-support library in a static initializer and exits the
 * process if loading fails. Its four instance getters forward to static native functions, and its
 * setters return this for chaining.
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

public final class MultiArrayLayout implements MessageDefinition {
  private static final Logger logger = LoggerFactory.getLogger(MultiArrayLayout.class);

  private List<MultiArrayDimension> dim = new ArrayList<MultiArrayDimension>();
  /**
   * Primitive field, so it is 0 until setDataOffset is called.
   */
  private int data_offset;

  public MultiArrayLayout() {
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
      // Runs once at class initialization; on UnsatisfiedLinkError it logs the error and calls
      // System.exit(1), ending the whole JVM rather than just failing this class.
      JNIUtils.loadTypesupport(MultiArrayLayout.class);
    } catch (UnsatisfiedLinkError ule) {
      logger.error("Native code library failed to load.\n" + ule);
      System.exit(1);
    }
  }

  /**
   * Stores the given list by reference with no copy or null check; a null list is kept as is.
   */
  public final MultiArrayLayout setDim(final List<MultiArrayDimension> dim) {
    this.dim = dim;
    return this;
  }

  public final List<MultiArrayDimension> getDim() {
    return this.dim;
  }

  public MultiArrayLayout setDataOffset(int data_offset) {
    this.data_offset = data_offset;
    return this;
  }
  public int getDataOffset() {
    return data_offset;
  }

  /**
   * HashCodeBuilder calls List.hashCode on dim, which combines each MultiArrayDimension's own
   * hashCode in order, then mixes in the offset.
   */
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(dim).
      append(data_offset).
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

    MultiArrayLayout rhs = (MultiArrayLayout) obj;
    // Two layouts are equal only when their dim lists hold equal MultiArrayDimension entries in
    // the same order and their offsets match.
    return new EqualsBuilder().
        append(dim, rhs.dim).
        append(data_offset, rhs.data_offset).
        isEquals();
  }

  static public native long getTypeSupport();
  static public native long getDestructor();
  static public native long getFromJavaConverter();
  static public native long getToJavaConverter();
}
