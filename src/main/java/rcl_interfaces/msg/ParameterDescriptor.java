package rcl_interfaces.msg;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes one parameter: its name, type code, description, constraints and whether it is
 * read-only.
 */
public final class ParameterDescriptor implements MessageDefinition {
  private static final Logger logger =
      LoggerFactory.getLogger(ParameterDescriptor.class);

  static {
    try {
      // Runs once, on first use of the class; the native methods below cannot link without it.
      JNIUtils.loadTypesupport(ParameterDescriptor.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      // Exits the whole process instead of throwing, so callers never see the missing library as
      // an exception.
      System.exit(1);
    }
  }

  
  private String name;
  /**
   * Expected to be one of the ParameterType constants.
   */
  private byte type;
  private String description;
  private String additional_constraints;
  private boolean read_only;

  /**
   * Default constructor.
   * 
   * <p>
   * Initialize fields with default values or empty lists.
   * </p>
   * 
   */
  public ParameterDescriptor() {
    // Strings start empty rather than null, so a new descriptor can be compared and hashed; type
    // starts at 0, PARAMETER_NOT_SET, and read_only at false.
    this.name = "";
    this.description = "";
    this.additional_constraints = "";
  }

  /**
   * Each of these four returns the same class-wide native handle whichever instance it is called
   * on.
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
   * Sets the value of the "name" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public ParameterDescriptor setName(final String value) {
    // Returns this so setters can be chained; null is stored as is.
    this.name = value;

    return this;
  }

  /**
   * Returns the value of the "name" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public String getName() {
    return this.name;
  }
  /**
   * Sets the value of the "type" field.
   * 
   * <p>
   * The type of this field is "byte".
   * </p>
   * 
   */
  public ParameterDescriptor setType(final byte value) {
    // Any byte is accepted; nothing checks that it is one of the ParameterType codes.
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
   * Sets the value of the "description" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public ParameterDescriptor setDescription(final String value) {
    this.description = value;

    return this;
  }

  /**
   * Returns the value of the "description" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public String getDescription() {
    return this.description;
  }
  /**
   * Sets the value of the "additional_constraints" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public ParameterDescriptor setAdditionalConstraints(final String value) {
    this.additional_constraints = value;

    return this;
  }

  /**
   * Returns the value of the "additional_constraints" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public String getAdditionalConstraints() {
    return this.additional_constraints;
  }
  /**
   * Sets the value of the "read_only" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public ParameterDescriptor setReadOnly(final boolean value) {
    this.read_only = value;

    return this;
  }

  /**
   * Returns the value of the "read_only" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public boolean getReadOnly() {
    return this.read_only;
  }

  
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(this.name).
      append(this.type).
      append(this.description).
      append(this.additional_constraints).
      append(this.read_only).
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
      final ParameterDescriptor rhs = (ParameterDescriptor)(obj);

      // Compares the same five fields hashCode uses, so equal descriptors always get equal hashes.
      ret = new EqualsBuilder().
        append(this.name, rhs.name).
        append(this.type, rhs.type).
        append(this.description, rhs.description).
        append(this.additional_constraints, rhs.additional_constraints).
        append(this.read_only, rhs.read_only).
        isEquals();
    }

    return ret;
  }

}
