/*
 * Defines a message type whose only instance state is one byte field, plus named byte codes 0
 * through 9 as class constants. Loading the class first loads its native type support and ends the
 * process if that fails. The four instance getters forward to static native methods that return
 * handles as longs. Equality and hashing look only at the single byte field.
 */
package rcl_interfaces.msg;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ParameterType implements MessageDefinition {
  private static final Logger logger =
      LoggerFactory.getLogger(ParameterType.class);

  static {
    try {
      // Runs once at class initialization; on UnsatisfiedLinkError it logs and calls
      // System.exit(1), so no instance can be created without native support.
      JNIUtils.loadTypesupport(ParameterType.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  /**
   * These codes are static constants, not instance state, so they take no part in equals or
   * hashCode.
   */
  public static final byte PARAMETER_NOT_SET = 0;
  public static final byte PARAMETER_BOOL = 1;
  public static final byte PARAMETER_INTEGER = 2;
  public static final byte PARAMETER_DOUBLE = 3;
  public static final byte PARAMETER_STRING = 4;
  public static final byte PARAMETER_BYTE_ARRAY = 5;
  public static final byte PARAMETER_BOOL_ARRAY = 6;
  public static final byte PARAMETER_INTEGER_ARRAY = 7;
  public static final byte PARAMETER_DOUBLE_ARRAY = 8;
  public static final byte PARAMETER_STRING_ARRAY = 9;
  
  private byte structure_needs_at_least_one_member;

  /**
   * Default constructor.
   * 
   * <p>
   * Initialize fields with default values or empty lists.
   * </p>
   * 
   */
  public ParameterType() {
  }

  /**
   * Each instance getter delegates to the static native method of the same name, so every instance
   * returns the same handle.
   */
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

  public native static long getDestructor();
  public native static long getFromJavaConverter();
  public native static long getToJavaConverter();
  public native static long getTypeSupport();

  
  /**
   * Sets the value of the "structure_needs_at_least_one_member" field.
   * 
   * <p>
   * The type of this field is "byte".
   * </p>
   * 
   */
  public ParameterType setStructureNeedsAtLeastOneMember(final byte value) {
    // Returns this so setter calls can be chained.
    this.structure_needs_at_least_one_member = value;

    return this;
  }

  /**
   * Returns the value of the "structure_needs_at_least_one_member" field.
   * 
   * <p>
   * The type of this field is "byte".
   * </p>
   * 
   */
  public byte getStructureNeedsAtLeastOneMember() {
    return this.structure_needs_at_least_one_member;
  }

  
  public int hashCode() {
    // Hashes only the byte field with seeds 17 and 37, matching the single field that equals
    // compares.
    return new HashCodeBuilder(17, 37).
      append(this.structure_needs_at_least_one_member).
      toHashCode();
  }


  public boolean equals(final Object obj) {
    boolean ret = false;

    if (obj == null) {
      ret = false;
    } else if (obj == this) {
      ret = true;
    } else if (obj.getClass() != this.getClass()) {
      ret = false;
    } else {
      final ParameterType rhs = (ParameterType)(obj);

      // Two instances are equal exactly when their byte fields match, e.g. 0 and 0.
      ret = new EqualsBuilder().
        append(this.structure_needs_at_least_one_member, rhs.structure_needs_at_least_one_member).
        isEquals();
    }

    return ret;
  }

}
