/*
 * Binds this message class to its native type support: the static block loads it once, and each
 * instance getter forwards to its static native twin so code holding a MessageDefinition reaches
 * the same values.
 */
package rcl_interfaces.srv;

import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response message of the GetParameters service. It carries no fields here; only its class is
 * named, by GetParameters.ResponseType.
 */
public final class GetParameters_Response implements MessageDefinition {

  private static final Logger logger = LoggerFactory.getLogger(GetParameters_Response.class);

  static {
    try {
      // Runs on first class initialization, before any native getter can be called, so the native
      // library is loaded first.
      JNIUtils.loadTypesupport(GetParameters_Response.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      // A failed load is logged, then the whole JVM ends with status 1.
      System.exit(1);
    }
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
}
