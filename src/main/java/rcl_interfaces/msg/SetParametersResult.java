package rcl_interfaces.msg;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reply for a parameter set request: a success flag and a reason string.
 */
public final class SetParametersResult implements MessageDefinition {
  private static final Logger logger =
      LoggerFactory.getLogger(SetParametersResult.class);

  static {
    try {
      // The native library is loaded once per class; if it fails, the JVM exits with status 1.
      JNIUtils.loadTypesupport(SetParametersResult.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  
  private boolean successful;
  /**
   * Starts as an empty string, never null, until setReason stores a value, which may be null.
   */
  private String reason;

  /**
   * Default constructor.
   * 
   * <p>
   * Initialize fields with default values or empty lists.
   * </p>
   * 
   */
  public SetParametersResult() {
    this.reason = "";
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
   * Sets the value of the "successful" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public SetParametersResult setSuccessful(final boolean value) {
    // Defaults to false until set.
    this.successful = value;

    return this;
  }

  /**
   * Returns the value of the "successful" field.
   * 
   * <p>
   * The type of this field is "boolean".
   * </p>
   * 
   */
  public boolean getSuccessful() {
    return this.successful;
  }
  /**
   * Sets the value of the "reason" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public SetParametersResult setReason(final String value) {
    this.reason = value;

    return this;
  }

  /**
   * Returns the value of the "reason" field.
   * 
   * <p>
   * The type of this field is "String".
   * </p>
   * 
   */
  public String getReason() {
    return this.reason;
  }

  
  /**
   * Hash covers both fields; a null reason is allowed.
   */
  public int hashCode() {
    return new HashCodeBuilder(17, 37).
      append(this.successful).
      append(this.reason).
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
      final SetParametersResult rhs = (SetParametersResult)(obj);

      // Reason is compared by content; two nulls are equal.
      ret = new EqualsBuilder().
        append(this.successful, rhs.successful).
        append(this.reason, rhs.reason).
        isEquals();
    }

    return ret;
  }

}
