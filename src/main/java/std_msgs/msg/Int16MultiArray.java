/*
 * Holds a 16-bit integer payload and a MultiArrayLayout describing its shape, and exposes the
 * static native converter, destructor and type-support hooks through MessageDefinition instance
 * methods. Both fields start as fresh empty objects. Setters keep references rather than copies,
 * so this message and its callers share the same list and layout. equals and hashCode combine
 * layout and then data, comparing the elements in order.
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

public final class Int16MultiArray implements MessageDefinition {

  private static final Logger logger = LoggerFactory.getLogger(Int16MultiArray.class);

  static {
    try {
      JNIUtils.loadTypesupport(Int16MultiArray.class);
    } catch (UnsatisfiedLinkError e) {
      logger.error("Native code library failed to load.\n" + e);
      System.exit(1);
    }
  }

  private MultiArrayLayout layout;
  /**
   * Holds boxed Short values; equal lists need the same values in the same order, so [1, 2] does
   * not match [2, 1].
   */
  private List<java.lang.Short> data;

  public Int16MultiArray() {
    layout = new MultiArrayLayout();
    data = new ArrayList<java.lang.Short>();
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

  public Int16MultiArray setLayout(MultiArrayLayout _layout) {
    // No copy is made and null is accepted; two null layouts compare as equal.
    layout = _layout;

    return this;
  }

  public MultiArrayLayout getLayout() {
    return layout;
  }

  public final Int16MultiArray setData(final List<java.lang.Short> _data) {
    data = _data;

    return this;
  }
  
  public final Int16MultiArray setData(final short[] _data) {
  	// Fills a fresh list, so {300, -2} becomes [300, -2] and does not share storage with the
  	// array.
  	List<java.lang.Short> tmp = new ArrayList<>();
  	// A null array throws NullPointerException.
  	for (short x : _data) {
  		tmp.add(x);
  	}
    return setData(tmp);
  }

  public final List<java.lang.Short> getData() {
    return data;
  }

  @Override
  public int hashCode() {
    // Built from layout first and then data; equal messages therefore always produce equal hashes.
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

    final Int16MultiArray rhs = (Int16MultiArray) obj;

    return new EqualsBuilder().append(this.layout, rhs.layout)
                              .append(this.data, rhs.data)
                              .isEquals();
  }
}
