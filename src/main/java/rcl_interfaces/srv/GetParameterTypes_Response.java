/*
 * Holds the byte list of a get-parameter-types reply on the Java side and exposes the native hooks
 * that convert and free it. Each get*Instance method forwards to a static native method, so code
 * that holds only the MessageDefinition interface still reaches this class's natives. The list is
 * shared by reference through the setter and getter, and equality and hashing depend on it alone.
 */
package rcl_interfaces.srv;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GetParameterTypes_Response implements MessageDefinition {

  private static final Logger logger = LoggerFactory.getLogger(GetParameterTypes_Response.class);

  static {
    try {
      JNIUtils.loadTypesupport(GetParameterTypes_Response.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  /**
   * Starts as an empty list, but setTypes(List) can store null; hashCode and equals both handle a
   * null list.
   */
  private List<Byte> types;

  public GetParameterTypes_Response() {
    types = new ArrayList<>();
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

  public final GetParameterTypes_Response setTypes(final List<Byte> _types) {
    // Stores the caller's list itself, not a copy, so later edits to that list change this
    // message.
    types = _types;

    return this;
  }
  
  public final GetParameterTypes_Response setTypes(final byte[] _types) {
  	// Boxes each byte into a fresh list: {3, 4} becomes [3, 4], which equals a message set from a
  	// list of the same two bytes.
  	List<Byte> tmp = new ArrayList<>();
  	for (byte x : _types) {
  		tmp.add(x);
  	}
    return setTypes(tmp);
  }

  public final List<Byte> getTypes() {
    return types;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37).append(types).toHashCode();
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

    final GetParameterTypes_Response rhs = (GetParameterTypes_Response) obj;

    return new EqualsBuilder().append(this.types, rhs.types).isEquals();
  }
}
