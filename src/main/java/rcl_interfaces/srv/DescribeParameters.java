/*
 * Pairs the describe-parameters request and response message classes into one service definition,
 * and loads the class's native type support when the JVM first initializes the class.
 */
package rcl_interfaces.srv;

import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.ServiceDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DescribeParameters implements ServiceDefinition {

  private static final Logger logger = LoggerFactory.getLogger(DescribeParameters.class);

  static {
    try {
      JNIUtils.loadTypesupport(DescribeParameters.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      // If the native library fails to load, the whole JVM stops, so no caller can go on using
      // this class without its native code.
      System.exit(1);
    }
  }

  public static final Class<DescribeParameters_Request> RequestType = DescribeParameters_Request.class;
  public static final Class<DescribeParameters_Response> ResponseType = DescribeParameters_Response.class;

  public static native long getServiceTypeSupport();

}
