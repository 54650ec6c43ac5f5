/*
 * Joins the get-parameter-types request and response classes into one service definition, whose
 * native type support is loaded when the class is first initialized.
 */
package rcl_interfaces.srv;

import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.ServiceDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetParameterTypes implements ServiceDefinition {

  private static final Logger logger = LoggerFactory.getLogger(GetParameterTypes.class);

  static {
    try {
      JNIUtils.loadTypesupport(GetParameterTypes.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  public static final Class<GetParameterTypes_Request> RequestType = GetParameterTypes_Request.class;
  public static final Class<GetParameterTypes_Response> ResponseType = GetParameterTypes_Response.class;

  /**
   * Only works after the static block has loaded the native library; otherwise initialization has
   * already ended the process.
   */
  public static native long getServiceTypeSupport();

}
