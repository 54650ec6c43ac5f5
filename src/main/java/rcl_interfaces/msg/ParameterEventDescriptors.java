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
 * Java view of a native ROS message type; the four native pointers below tie it to the typesupport
 * library loaded when the class is initialised.
 */
public final class ParameterEventDescriptors implements MessageDefinition {
  private static final Logger logger =
      LoggerFactory.getLogger(ParameterEventDescriptors.class);

  static {
    try {
      // Runs once when the class is first used; the native methods below cannot link without it.
      JNIUtils.loadTypesupport(ParameterEventDescriptors.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      // A missing library ends the whole process instead of leaving the class half usable.
      System.exit(1);
    }
  }

  
  /**
   * All three lists start empty, never null, but the setters accept and keep whatever list is
   * passed, including null.
   */
  private List<ParameterDescriptor> new_parameters;
  private List<ParameterDescriptor> changed_parameters;
  private List<ParameterDescriptor> deleted_parameters;

  /**
   * Default constructor.
   * 
   * <p>
   * Initialize fields with default values or empty lists.
   * </p>
   * 
   */
  public ParameterEventDescriptors() {
    this.new_parameters = new ArrayList<ParameterDescriptor>();
    this.changed_parameters = new ArrayList<ParameterDescriptor>();
    this.deleted_parameters = new ArrayList<ParameterDescriptor>();
  }

  /**
   * Instance wrappers let callers holding only a MessageDefinition reach the static native
   * handles.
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
   * Sets the value of the "new_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final ParameterEventDescriptors setNewParameters(final List<ParameterDescriptor> value) {
    // The caller's list is kept as is, so later changes to it show up in this message.
    this.new_parameters = value;

    return this;
  }

  /**
   * Returns the value of the "new_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final List<ParameterDescriptor> getNewParameters() {
    // Returns the live list; changing it changes this message.
    return this.new_parameters;
  }
  /**
   * Sets the value of the "changed_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final ParameterEventDescriptors setChangedParameters(
      final List<ParameterDescriptor> value) {
    this.changed_parameters = value;

    return this;
  }

  /**
   * Returns the value of the "changed_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final List<ParameterDescriptor> getChangedParameters() {
    return this.changed_parameters;
  }
  /**
   * Sets the value of the "deleted_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final ParameterEventDescriptors setDeletedParameters(
      final List<ParameterDescriptor> value) {
    this.deleted_parameters = value;

    return this;
  }

  /**
   * Returns the value of the "deleted_parameters" field.
   * 
   * <p>
   * The element type of this field is "ParameterDescriptor".
   * </p>
   * 
   */
  public final List<ParameterDescriptor> getDeletedParameters() {
    return this.deleted_parameters;
  }

  
  /**
   * Hash uses list contents, so it changes when the lists are edited; do not mutate a message used
   * as a map key.
   */
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(this.new_parameters).
      append(this.changed_parameters).
      append(this.deleted_parameters).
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
      final ParameterEventDescriptors rhs = (ParameterEventDescriptors)(obj);

      // List equality is ordered and element-wise, so the same descriptors in another order are
      // not equal.
      ret = new EqualsBuilder().
        append(this.new_parameters, rhs.new_parameters).
        append(this.changed_parameters, rhs.changed_parameters).
        append(this.deleted_parameters, rhs.deleted_parameters).
        isEquals();
    }

    return ret;
  }

}
