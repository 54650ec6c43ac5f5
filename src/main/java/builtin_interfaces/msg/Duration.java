package builtin_interfaces.msg;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Duration defines a period between two time points.
 * Messages of this datatype are of ROS Message type `builtin_interfaces/msg/Duration`.
 */
public final class Duration implements MessageDefinition {
  private static final Logger logger = LoggerFactory.getLogger(Duration.class);

  static {
    try {
      // The native type support must load before any native getter below is called; on failure the
      // process exits instead of continuing with unusable message handles.
      JNIUtils.loadTypesupport(Duration.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  /* message fields */
  /**
   * Seconds component.
   */
  private int sec;

  /**
   * Nanoseconds component.
   */
  private int nanosec;

  /**
   * Instance accessors delegate to the static natives so callers holding a MessageDefinition can
   * reach per-type native handles without knowing the concrete class.
   */
  @Override
  public long getDestructorInstance() {
    return Duration.getDestructor();
  }

  public static native long getDestructor();

  @Override
  public long getFromJavaConverterInstance() {
    return Duration.getFromJavaConverter();
  }

  public static native long getFromJavaConverter();

  @Override
  public long getToJavaConverterInstance() {
    return Duration.getToJavaConverter();
  }

  public static native long getToJavaConverter();

  public long getTypeSupportInstance() {
    return Duration.getTypeSupport();
  }

  public static native long getTypeSupport();

  /**
   * Set field sec.
   *
   * Seconds component.
   * @param sec Value.
   * @return A reference to this object.
   */
  public Duration setSec(int sec) {
    this.sec = sec;
    return this;
  }

  /**
   * Get field sec.
   *
   * Seconds component.
   * @return Value of sec.
   */
  public int getSec() {
    return sec;
  }

  /**
   * Set field nanosec.
   *
   * Nanoseconds component.
   * @param nanosec Value.
   * @return A reference to this object.
   */
  public Duration setNanosec(int nanosec) {
    // No range check is made here, so any int is stored as given.
    this.nanosec = nanosec;
    return this;
  }

  /**
   * Get field nanosec.
   *
   * Nanoseconds component.
   * @return Value of nanosec.
   */
  public int getNanosec() {
    return nanosec;
  }

  @Override
  public int hashCode() {
    // Both fields feed the hash so it stays consistent with equals, which compares the same two
    // fields.
    return new HashCodeBuilder(17, 37).
      append(this.sec).
      append(this.nanosec).
      toHashCode();
  }

  @Override
  public boolean equals(final Object o) {
    if(o == null) {
      return false;
    }
    if(o == this) {
      return true;
    }
    // Exact class comparison rather than instanceof; the class is final, so only another Duration
    // can be equal.
    if(o.getClass() != getClass()) {
      return false;
    }
    Duration other = (Duration) o;
    return new EqualsBuilder()
      .append(this.sec, other.sec)
      .append(this.nanosec, other.nanosec)
      .isEquals();
  }
}
