/*
 * Groups the get-parameters request and response classes as one service, and loads its native type
 * support during class initialization.
 */
package rcl_interfaces.srv;

import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.ServiceDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetParameters implements ServiceDefinition {

  private static final Logger logger = LoggerFactory.getLogger(GetParameters.class);

  static {
    try {
      JNIUtils.loadTypesupport(GetParameters.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      // A failed load ends the JVM here, so this class is never used without its native code.
      System.exit(1);
    }
  }

  public static final Class<GetParameters_Request> RequestType = GetParameters_Request.class;
  public static final Class<GetParameters_Response> ResponseType = GetParameters_Response.class;

  public static native long getServiceTypeSupport();

}
