package rcl_interfaces.msg;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tagged union: type says which of the value fields holds the parameter, and the others keep their
 * defaults.
 */
public final class ParameterValue implements MessageDefinition {
  private static final Logger logger =
      LoggerFactory.getLogger(ParameterValue.class);

  static {
    try {
      // Native typesupport must load before any native method is called; a failure exits the JVM.
      JNIUtils.loadTypesupport(ParameterValue.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  
  /**
   * Expected to be one of the ParameterType constants; nothing here checks the range or that it
   * matches the filled field.
   */
  private byte type;
  private boolean bool_value;
  private long integer_value;
  private double double_value;
  private String string_value;
  private List<Byte> byte_array_value;
  private List<Boolean> bool_array_value;
  private List<Long> integer_array_value;
  private List<Double> double_array_value;
  private List<String> string_array_value;

  /**
   * Default constructor.
   * 
   * <p>
   * Initialize fields with default values or empty lists.
   * </p>
   * 
   */
  public ParameterValue() {
    // String and list fields start empty rather than null, so an unset value can still be compared
    // and hashed.
    this.string_value = "";
    this.byte_array_value = new ArrayList<Byte>();
    this.bool_array_value = new ArrayList<Boolean>();
    this.integer_array_value = new ArrayList<Long>();
    this.double_array_value = new ArrayList<Double>();
    this.string_array_value = new ArrayList<String>();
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

  public native static long getDestructor();
  public native static long getFromJavaConverter();
  public native static long getToJavaConverter();
  public native static long getTypeSupport();

  
  /**
   * Sets the value of the "type" field.
   * 
   * <p>
   * The type of this field is "byte".
   * </p>
   * 
   */
  public ParameterValue setType(final byte value) {
    // Setting the type does not clear the other value fields, and setting a value does not update
    // the type.
    this.type = value;

    return this;
  }

  /**
   * Returns the value of the "type" field.
   * 
   * <p>
   * The type of this field is "byte".
   * </p>
   * 
   */
  public byte getType() {
    return this.type;
  }
  /**
   * Sets the value of the "bool_value" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public ParameterValue setBoolValue(final boolean value) {
    this.bool_value = value;

    return this;
  }

  /**
   * Returns the value of the "bool_value" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public boolean getBoolValue() {
    return this.bool_value;
  }
  /**
   * Sets the value of the "integer_value" field.
   * 
   * <p>
   * The type of this field is "long".
   * </p>
   * 
   */
  public ParameterValue setIntegerValue(final long value) {
    this.integer_value = value;

    return this;
  }

  /**
   * Returns the value of the "integer_value" field.
   * 
   * <p>
   * The type of this field is "long".
   * </p>
   * 
   */
  public long getIntegerValue() {
    return this.integer_value;
  }
  /**
   * Sets the value of the "double_value" field.
   * 
   * <p>
   * The type of this field is "double".
   * </p>
   * 
   */
  public ParameterValue setDoubleValue(final double value) {
    this.double_value = value;

    return this;
  }

  /**
   * Returns the value of the "double_value" field.
   * 
   * <p>
   * The type of this field is "double".
   * </p>
   * 
   */
  public double getDoubleValue() {
    return this.double_value;
  }
  /**
   * Sets the value of the "string_value" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public ParameterValue setStringValue(final String value) {
    // Null is accepted and stored as is.
    this.string_value = value;

    return this;
  }

  /**
   * Returns the value of the "string_value" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public String getStringValue() {
    return this.string_value;
  }
  /**
   * Sets the value of the "byte_array_value" field.
   * 
   * <p>
   * The element type of this field is "byte".
   * </p>
   * 
   */
  public final ParameterValue setByteArrayValue(final List<Byte> value) {
    // Keeps the caller's list by reference; later edits to it change this message.
    this.byte_array_value = value;

    return this;
  }


  /**
   * Boxes each element into a fresh list, so later changes to the array do not affect the message;
   * a null array throws NullPointerException.
   */
  public final ParameterValue setByteArrayValue(final byte[] value) {
    final List<Byte> tmp = new ArrayList<Byte>();

    for (byte e : value) {
      tmp.add(e);
    }

    setByteArrayValue(tmp);

    return this;
  }

  /**
   * Returns the value of the "byte_array_value" field.
   * 
   * <p>
   * The element type of this field is "byte".
   * </p>
   * 
   */
  public final List<Byte> getByteArrayValue() {
    // Returns the live list, not a copy.
    return this.byte_array_value;
  }
  /**
   * Sets the value of the "bool_array_value" field.
   * 
   * <p>
   * The element type of this field is "boolean".
   * </p>
   * 
   */
  public final ParameterValue setBoolArrayValue(final List<Boolean> value) {
    this.bool_array_value = value;

    return this;
  }


  public final ParameterValue setBoolArrayValue(final boolean[] value) {
    final List<Boolean> tmp = new ArrayList<Boolean>();

    for (boolean e : value) {
      tmp.add(e);
    }

    setBoolArrayValue(tmp);

    return this;
  }

  /**
   * Returns the value of the "bool_array_value" field.
   * 
   * <p>
   * The element type of this field is "boolean".
   * </p>
   * 
   */
  public final List<Boolean> getBoolArrayValue() {
    return this.bool_array_value;
  }
  /**
   * Sets the value of the "integer_array_value" field.
   * 
   * <p>
   * The element type of this field is "long".
   * </p>
   * 
   */
  public final ParameterValue setIntegerArrayValue(final List<Long> value) {
    this.integer_array_value = value;

    return this;
  }


  /**
   * Copies element by element; an empty array gives an empty list, not null.
   */
  public final ParameterValue setIntegerArrayValue(final long[] value) {
    final List<Long> tmp = new ArrayList<Long>();

    for (long e : value) {
      tmp.add(e);
    }

    setIntegerArrayValue(tmp);

    return this;
  }

  /**
   * Returns the value of the "integer_array_value" field.
   * 
   * <p>
   * The element type of this field is "long".
   * </p>
   * 
   */
  public final List<Long> getIntegerArrayValue() {
    return this.integer_array_value;
  }
  /**
   * Sets the value of the "double_array_value" field.
   * 
   * <p>
   * The element type of this field is "double".
   * </p>
   * 
   */
  public final ParameterValue setDoubleArrayValue(final List<Double> value) {
    this.double_array_value = value;

    return this;
  }


  /**
   * Values are boxed as is, including NaN and signed zeros.
   */
  public final ParameterValue setDoubleArrayValue(final double[] value) {
    final List<Double> tmp = new ArrayList<Double>();

    for (double e : value) {
      tmp.add(e);
    }

    setDoubleArrayValue(tmp);

    return this;
  }

  /**
   * Returns the value of the "double_array_value" field.
   * 
   * <p>
   * The element type of this field is "double".
   * </p>
   * 
   */
  public final List<Double> getDoubleArrayValue() {
    return this.double_array_value;
  }
  /**
   * Sets the value of the "string_array_value" field.
   * 
   * <p>
   * The element type of this field is "String".
   * </p>
   * 
   */
  public final ParameterValue setStringArrayValue(final List<String> value) {
    this.string_array_value = value;

    return this;
  }


  /**
   * Null elements are copied through unchanged.
   */
  public final ParameterValue setStringArrayValue(final String[] value) {
    final List<String> tmp = new ArrayList<String>();

    for (String e : value) {
      tmp.add(e);
    }

    setStringArrayValue(tmp);

    return this;
  }

  /**
   * Returns the value of the "string_array_value" field.
   * 
   * <p>
   * The element type of this field is "String".
   * </p>
   * 
   */
  public final List<String> getStringArrayValue() {
    return this.string_array_value;
  }

  
  /**
   * Every field takes part, including those the type does not select, so two values with the same
   * type and payload can still differ.
   */
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(this.type).
      append(this.bool_value).
      append(this.integer_value).
      append(this.double_value).
      append(this.string_value).
      append(this.byte_array_value).
      append(this.bool_array_value).
      append(this.integer_array_value).
      append(this.double_array_value).
      append(this.string_array_value).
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
      final ParameterValue rhs = (ParameterValue)(obj);

      // Doubles are compared with Double.compare semantics, so NaN equals NaN but 0.0 and -0.0
      // differ.
      ret = new EqualsBuilder().
        append(this.type, rhs.type).
        append(this.bool_value, rhs.bool_value).
        append(this.integer_value, rhs.integer_value).
        append(this.double_value, rhs.double_value).
        append(this.string_value, rhs.string_value).
        append(this.byte_array_value, rhs.byte_array_value).
        append(this.bool_array_value, rhs.bool_array_value).
        append(this.integer_array_value, rhs.integer_array_value).
        append(this.double_array_value, rhs.double_array_value).
        append(this.string_array_value, rhs.string_array_value).
        isEquals();
    }

    return ret;
  }

}
