/*
 * Binds the atomic set-parameters request and response classes into one service definition, and
 * loads its native type support when the JVM first initializes the class.
 */
package rcl_interfaces.srv;

import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.ServiceDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetParametersAtomically implements ServiceDefinition {

  private static final Logger logger = LoggerFactory.getLogger(SetParametersAtomically.class);

  static {
    try {
      JNIUtils.loadTypesupport(SetParametersAtomically.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  public static final Class<SetParametersAtomically_Request> RequestType = SetParametersAtomically_Request.class;
  public static final Class<SetParametersAtomically_Response> ResponseType = SetParametersAtomically_Response.class;

  /**
   * Relies on the native library loaded by the static block; if that load fails, the JVM has
   * already exited.
   */
  public static native long getServiceTypeSupport();

}
