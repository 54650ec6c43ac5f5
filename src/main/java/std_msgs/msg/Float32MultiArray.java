/*
 * Holds a 32-bit float payload and a MultiArrayLayout for its dimensions, and exposes the static
 * native converter, destructor and type-support hooks through MessageDefinition instance methods.
 * The constructor fills both fields with empty objects. Setters store the given references without
 * copying, so callers and this message share the same list and layout. Equality and hashing are
 * built from layout first and then data.
 */
package std_msgs.msg;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ros2.rcljava.common.JNIUtils;
import org.ros2.rcljava.interfaces.MessageDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Float32MultiArray implements MessageDefinition {

  private static final Logger logger = LoggerFactory.getLogger(Float32MultiArray.class);

  static {
    try {
      JNIUtils.loadTypesupport(Float32MultiArray.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  private MultiArrayLayout layout;
  /**
   * Compared with Float.equals inside the list, so NaN matches NaN while 0.0f and -0.0f count as
   * different.
   */
  private List<java.lang.Float> data;

  public Float32MultiArray() {
    layout = new MultiArrayLayout();
    data = new ArrayList<java.lang.Float>();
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

  public Float32MultiArray setLayout(MultiArrayLayout _layout) {
    layout = _layout;

    return this;
  }

  public MultiArrayLayout getLayout() {
    return layout;
  }

  public final Float32MultiArray setData(final List<java.lang.Float> _data) {
    // The caller's list becomes this message's list; later changes on either side show up in both.
    data = _data;

    return this;
  }
  
  public final Float32MultiArray setData(final float[] _data) {
  	// Boxes each float in order, so {1.5f, 2f} becomes [1.5, 2.0]; a null array throws
  	// NullPointerException.
  	List<java.lang.Float> tmp = new ArrayList<>();
  	for (float x : _data) {
  		tmp.add(x);
  	}
    return setData(tmp);
  }

  public final List<java.lang.Float> getData() {
    return data;
  }

  @Override
  public int hashCode() {
    // Seeds 17 and 37 fix the hash formula; layout and data both feed in through their own
    // hashCode.
    return new HashCodeBuilder(17, 37).append(layout).append(data).toHashCode();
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

    final Float32MultiArray rhs = (Float32MultiArray) obj;

    return new EqualsBuilder().append(this.layout, rhs.layout)
                              .append(this.data, rhs.data)
                              .isEquals();
  }
}
