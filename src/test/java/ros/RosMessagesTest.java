/*
 * Checks ROS 2 message and service classes for fluent setters and getters, equality and hash codes
 * that cover every field, including the elements of nested lists, boxing of primitive arrays into
 * independent lists, the numeric ParameterType codes, and the request and response classes that
 * each service names. The helpers build the same message afresh on each call, and
 * assertEqualityFollowsEveryChange compares those builds against one another.
 */
package ros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import builtin_interfaces.msg.Duration;
import rcl_interfaces.msg.ParameterDescriptor;
import rcl_interfaces.msg.ParameterEventDescriptors;
import rcl_interfaces.msg.ParameterType;
import rcl_interfaces.msg.ParameterValue;
import rcl_interfaces.msg.SetParametersResult;
import rcl_interfaces.srv.DescribeParameters;
import rcl_interfaces.srv.DescribeParameters_Request;
import rcl_interfaces.srv.DescribeParameters_Response;
import rcl_interfaces.srv.GetParameterTypes;
import rcl_interfaces.srv.GetParameterTypes_Request;
import rcl_interfaces.srv.GetParameterTypes_Response;
import rcl_interfaces.srv.GetParameters;
import rcl_interfaces.srv.GetParameters_Request;
import rcl_interfaces.srv.GetParameters_Response;
import rcl_interfaces.srv.ListParameters;
import rcl_interfaces.srv.ListParameters_Request;
import rcl_interfaces.srv.ListParameters_Response;
import rcl_interfaces.srv.SetParameters;
import rcl_interfaces.srv.SetParametersAtomically;
import rcl_interfaces.srv.SetParametersAtomically_Request;
import rcl_interfaces.srv.SetParametersAtomically_Response;
import rcl_interfaces.srv.SetParameters_Request;
import rcl_interfaces.srv.SetParameters_Response;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.junit.Test;
import org.ros2.rcljava.interfaces.MessageDefinition;
import std_msgs.msg.Float64MultiArray;
import std_msgs.msg.Int16MultiArray;
import std_msgs.msg.MultiArrayDimension;
import std_msgs.msg.MultiArrayLayout;

/**
 * Runs the message, parameter and service classes on a plain JVM. Their static blocks load type
 * support through the stand-in JNIUtils; the native handle methods are never called.
 */
public class RosMessagesTest {

  /**
   * Two builds are equal with equal hashes, and each change, applied alone to a fresh build, makes
   * it unequal to the original.
   */
  @SafeVarargs
  private static <T> void assertEqualityFollowsEveryChange(
      Supplier<T> build, Consumer<T>... changes) {
    // Built twice from the same supplier, so equality is shown between separate objects with equal
    // content, not between two references to one object.
    T original = build.get();
    T same = build.get();
    assertEquals(original, same);
    assertEquals(original.hashCode(), same.hashCode());
    // Each change gets a fresh build, so one change can never mask another; the index in the
    // failure message tells which change left the message equal.
    for (int i = 0; i < changes.length; i++) {
      T changed = build.get();
      changes[i].accept(changed);
      // Only inequality is required; the changed build's hash code may still collide with the
      // original's.
      assertNotEquals("change " + i, original, changed);
    }
  }

  private static Duration duration() {
    // Each setter returns the message itself, which is what lets the helpers build in one chained
    // expression.
    return new Duration().setSec(1).setNanosec(5);
  }

  private static SetParametersResult result() {
    return new SetParametersResult().setSuccessful(true).setReason("ok");
  }

  private static ParameterValue integerValue() {
    // Every payload field is set, not only the integer one, so each field has a value that a
    // change can alter.
    return new ParameterValue().setType(ParameterType.PARAMETER_INTEGER).setBoolValue(true)
        .setIntegerValue(7).setDoubleValue(0.5).setStringValue("s")
        .setByteArrayValue(new byte[] {1}).setBoolArrayValue(new boolean[] {true})
        .setIntegerArrayValue(new long[] {1, 2}).setDoubleArrayValue(new double[] {1.5})
        .setStringArrayValue(new String[] {"a"});
  }

  private static ParameterDescriptor descriptor(String name) {
    // The name is the only argument, so descriptors built with the same name are equal and those
    // with different names are not.
    return new ParameterDescriptor().setName(name).setType(ParameterType.PARAMETER_DOUBLE)
        .setDescription("speed limit").setAdditionalConstraints("0..1").setReadOnly(true);
  }

  private static ParameterEventDescriptors events() {
    // Each list is copied into an ArrayList because Arrays.asList is fixed size, and the changes
    // below clear one list and add to another.
    return new ParameterEventDescriptors()
        .setNewParameters(new ArrayList<>(Arrays.asList(descriptor("a"))))
        .setChangedParameters(new ArrayList<>(Arrays.asList(descriptor("b"))))
        .setDeletedParameters(new ArrayList<>(Arrays.asList(descriptor("c"))));
  }

  /** A 2 x 3 matrix, row-major. */
  private static Float64MultiArray matrix() {
    // Strides follow the MultiArrayLayout rule: the row dimension's stride is the whole matrix, 2
    // × 3 = 6, and the column stride is 3. Element (1, 2) therefore sits at 0 + 3·1 + 2 = 5, which
    // holds 6.
    List<MultiArrayDimension> dims = new ArrayList<>(Arrays.asList(
        new MultiArrayDimension().setLabel("rows").setSize(2).setStride(6),
        new MultiArrayDimension().setLabel("cols").setSize(3).setStride(3)));
    // The dimension list is mutable, because one change removes from it.
    return new Float64MultiArray()
        .setLayout(new MultiArrayLayout().setDim(dims).setDataOffset(0))
        .setData(new double[] {1, 2, 3, 4, 5, 6});
  }

  private static MultiArrayDimension firstDim(Float64MultiArray m) {
    // Assumes the layout has at least one dimension.
    return m.getLayout().getDim().get(0);
  }

  @Test
  public void flatMessagesHoldTheirValuesAndCompareByEveryField() {
    Duration d = duration();
    assertEquals(1, d.getSec());
    assertEquals(5, d.getNanosec());
    // Each lambda alters one field, so both sec and nanosec must take part in equals.
    assertEqualityFollowsEveryChange(RosMessagesTest::duration,
        x -> x.setSec(2), x -> x.setNanosec(6));

    SetParametersResult r = result();
    assertTrue(r.getSuccessful());
    assertEquals("ok", r.getReason());
    // setReason(null) checks that equals compares a null field with "ok" without throwing and
    // finds them different.
    assertEqualityFollowsEveryChange(RosMessagesTest::result,
        x -> x.setSuccessful(false), x -> x.setReason("denied"), x -> x.setReason(null));

    // The type is PARAMETER_INTEGER, but every other payload field also carries a value.
    ParameterValue v = integerValue();
    assertEquals(ParameterType.PARAMETER_INTEGER, v.getType());
    assertEquals(7L, v.getIntegerValue());
    assertEquals("s", v.getStringValue());
    // Payload fields the type does not select still take part.
    assertEqualityFollowsEveryChange(RosMessagesTest::integerValue,
        x -> x.setType(ParameterType.PARAMETER_STRING), x -> x.setBoolValue(false),
        x -> x.setIntegerValue(8), x -> x.setDoubleValue(-0.5), x -> x.setStringValue("t"),
        x -> x.setByteArrayValue(new byte[] {2}), x -> x.setBoolArrayValue(new boolean[] {false}),
        x -> x.setIntegerArrayValue(new long[] {2, 1}),
        x -> x.setDoubleArrayValue(new double[] {2.5}),
        x -> x.setStringArrayValue(new String[] {"b"}));
  }

  @Test
  public void nestedMessagesCompareByTheirElements() {
    ParameterEventDescriptors e = events();
    assertEquals(Arrays.asList(descriptor("a")), e.getNewParameters());
    assertEquals("0..1", e.getChangedParameters().get(0).getAdditionalConstraints());
    // These changes reach into elements through the getters, so the getters must hand out the
    // stored lists and descriptors themselves; a copy would leave the message equal and fail the
    // helper.
    assertEqualityFollowsEveryChange(RosMessagesTest::events,
        x -> x.getNewParameters().get(0).setName("z"),
        x -> x.getNewParameters().get(0).setType(ParameterType.PARAMETER_INTEGER),
        x -> x.getNewParameters().get(0).setDescription("other"),
        x -> x.getNewParameters().get(0).setAdditionalConstraints(""),
        x -> x.getNewParameters().get(0).setReadOnly(false),
        x -> x.getChangedParameters().clear(),
        x -> x.getDeletedParameters().add(descriptor("d")));

    // Reads back the layout and data that matrix() built.
    Float64MultiArray m = matrix();
    assertEquals("rows", firstDim(m).getLabel());
    assertEquals(2, firstDim(m).getSize());
    assertEquals(6, firstDim(m).getStride());
    // getData hands the doubles back as a List of Double.
    assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0, 6.0), m.getData());
    // set(5, 7.0) and remove(1) need the data and dimension lists to be mutable, and their changes
    // must reach equals.
    assertEqualityFollowsEveryChange(RosMessagesTest::matrix,
        x -> firstDim(x).setLabel("r"), x -> firstDim(x).setSize(3),
        x -> firstDim(x).setStride(9), x -> x.getLayout().setDataOffset(1),
        x -> x.getLayout().getDim().remove(1), x -> x.getData().set(5, 7.0));
  }

  @Test
  public void arraySettersBoxPrimitiveArraysIntoFreshLists() {
    // A negative byte, NaN and both short extremes check that boxing keeps the sign and special
    // values.
    byte[] bytes = {1, -1};
    long[] longs = {1, 2};
    double[] doubles = {1.5, Double.NaN};
    short[] shorts = {Short.MIN_VALUE, 0, Short.MAX_VALUE};
    ParameterValue v = new ParameterValue().setByteArrayValue(bytes)
        .setBoolArrayValue(new boolean[] {true, false}).setIntegerArrayValue(longs)
        .setDoubleArrayValue(doubles).setStringArrayValue(new String[] {"x", "y"});
    Int16MultiArray s = new Int16MultiArray().setData(shorts);
    Float64MultiArray f = new Float64MultiArray().setData(doubles);

    // Writes to the arrays afterwards do not reach the lists.
    bytes[0] = 9;
    // Paired with the write to bytes above, these alter every source array after the setters have
    // been called.
    longs[0] = 9;
    doubles[0] = 9;
    shorts[0] = 9;

    assertEquals(Arrays.asList((byte) 1, (byte) -1), v.getByteArrayValue());
    assertEquals(Arrays.asList(true, false), v.getBoolArrayValue());
    assertEquals(Arrays.asList(1L, 2L), v.getIntegerArrayValue());
    // Double.equals treats NaN as equal to itself, so the boxed NaN compares equal even though NaN
    // != NaN for primitives.
    assertEquals(Arrays.asList(1.5, Double.NaN), v.getDoubleArrayValue());
    assertEquals(Arrays.asList("x", "y"), v.getStringArrayValue());
    // Short.MIN_VALUE and Short.MAX_VALUE survive the boxing, and the 9 written to shorts[0] does
    // not appear.
    assertEquals(Arrays.asList(Short.MIN_VALUE, (short) 0, Short.MAX_VALUE), s.getData());
    assertEquals(Arrays.asList(1.5, Double.NaN), f.getData());
    // An empty array gives an empty list, not null.
    assertEquals(Collections.emptyList(), new Float64MultiArray().setData(new double[0]).getData());
  }

  @Test
  public void parameterTypeCodesTagValuesAndTypeReplies() {
    byte[] codes = {ParameterType.PARAMETER_NOT_SET, ParameterType.PARAMETER_BOOL,
        ParameterType.PARAMETER_INTEGER, ParameterType.PARAMETER_DOUBLE,
        ParameterType.PARAMETER_STRING, ParameterType.PARAMETER_BYTE_ARRAY,
        ParameterType.PARAMETER_BOOL_ARRAY, ParameterType.PARAMETER_INTEGER_ARRAY,
        ParameterType.PARAMETER_DOUBLE_ARRAY, ParameterType.PARAMETER_STRING_ARRAY};
    // The ten codes run 0 to 9 in their declared order.
    assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, codes);
    // A fresh ParameterValue reports type 0, which is PARAMETER_NOT_SET.
    assertEquals(0, new ParameterValue().getType());

    GetParameterTypes_Response reply = new GetParameterTypes_Response()
        .setTypes(new byte[] {ParameterType.PARAMETER_BOOL, ParameterType.PARAMETER_STRING_ARRAY});
    // PARAMETER_BOOL and PARAMETER_STRING_ARRAY are boxed to the Byte values 1 and 9.
    assertEquals(Arrays.asList((byte) 1, (byte) 9), reply.getTypes());
    GetParameterTypes_Response same = new GetParameterTypes_Response().setTypes(new byte[] {1, 9});
    // Equal codes given as literals make an equal reply with the same hash.
    assertEquals(reply, same);
    assertEquals(reply.hashCode(), same.hashCode());
    // The same codes in reverse order make a different reply, so order counts.
    assertNotEquals(reply, new GetParameterTypes_Response().setTypes(new byte[] {9, 1}));
  }

  @Test
  public void servicesNameTheirRequestAndResponseClasses() throws Exception {
    // Each row holds a service's RequestType, its request class, its ResponseType and its response
    // class.
    Class<?>[][] services = {
        {DescribeParameters.RequestType, DescribeParameters_Request.class,
            DescribeParameters.ResponseType, DescribeParameters_Response.class},
        {GetParameterTypes.RequestType, GetParameterTypes_Request.class,
            GetParameterTypes.ResponseType, GetParameterTypes_Response.class},
        {GetParameters.RequestType, GetParameters_Request.class,
            GetParameters.ResponseType, GetParameters_Response.class},
        {ListParameters.RequestType, ListParameters_Request.class,
            ListParameters.ResponseType, ListParameters_Response.class},
        {SetParameters.RequestType, SetParameters_Request.class,
            SetParameters.ResponseType, SetParameters_Response.class},
        {SetParametersAtomically.RequestType, SetParametersAtomically_Request.class,
            SetParametersAtomically.ResponseType, SetParametersAtomically_Response.class}};
    for (Class<?>[] s : services) {
      // RequestType and ResponseType are Class objects, which must be exactly the matching
      // _Request and _Response classes.
      assertEquals(s[1], s[0]);
      assertEquals(s[3], s[2]);
      // Both message classes load and can be created.
      for (Class<?> message : new Class<?>[] {s[0], s[2]}) {
        // getDeclaredConstructor requires a no-argument constructor, and newInstance runs the
        // class's static initialiser before creating the object.
        assertTrue(message.getDeclaredConstructor().newInstance() instanceof MessageDefinition);
      }
    }
  }
}
