/*
 * Value holder set through chaining setters and compared field by field; its class initializer
 * loads native type support once and ends the JVM if that fails.
 */
package std_msgs.msg;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One dimension of a multi-array layout: a label, the number of elements and the stride.
 */
public final class MultiArrayDimension implements MessageDefinition {

  private static final Logger logger = LoggerFactory.getLogger(MultiArrayDimension.class);

  static {
    try {
      // Runs before any instance or static native call; on failure the error is logged and the JVM
      // exits with status 1.
      JNIUtils.loadTypesupport(MultiArrayDimension.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  private String label;
  private int size;
  private int stride;

  /**
   * Only label needs setting: size and stride are ints that already start at 0, while a String
   * field would start null.
   */
  public MultiArrayDimension() {
    label = "";
  }

  public static native long getDestructor();

  @Override
  public long getDestructorInstance() {
    return getDestructor();
  }

  public static native long getFromJavaConverter();

  @Override
  public long getFromJavaConverterInstance() {
    return getFromJavaConverter();
  }

  public static native long getToJavaConverter();

  @Override
  public long getToJavaConverterInstance() {
    return getToJavaConverter();
  }

  public static native long getTypeSupport();

  public long getTypeSupportInstance() {
    return getTypeSupport();
  }

  /**
   * Each setter returns this so fields can be set in one chained expression; no setter checks its
   * value.
   */
  public MultiArrayDimension setLabel(final String _label) {
    label = _label;

    return this;
  }

  public String getLabel() {
    return label;
  }

  public MultiArrayDimension setSize(final int _size) {
    size = _size;

    return this;
  }

  public int getSize() {
    return size;
  }

  public MultiArrayDimension setStride(final int _stride) {
    stride = _stride;

    return this;
  }

  public int getStride() {
    return stride;
  }

  @Override
  public int hashCode() {
    // Mixes the same three fields that equals compares, so equal objects hash alike: starting at
    // 17, each step multiplies by 37 and adds the field's hash, e.g. label "x" (hash 120), size 3,
    // stride 1 gives ((17*37+120)*37+3)*37+1 = 1025493.
    return new HashCodeBuilder(17, 37).append(label).append(size).append(stride).toHashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    final MultiArrayDimension rhs = (MultiArrayDimension) obj;

    // Label is compared with equals, so two null labels match; size and stride are compared by
    // value.
    return new EqualsBuilder().append(this.label, rhs.label)
                              .append(this.size, rhs.size)
                              .append(this.stride, rhs.stride)
                              .isEquals();
  }
}
