/*
 * Checks three action beans on their own: navigation parameters parsed from JSON with their
 * defaults and limits, GongFu head and foot actions written to JSON and read back, and the
 * inspection result chosen from failing hardware parts.
 */
package com.qualefen.coreservice.client.actionbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualefen.coreservice.client.actionbean.NavigationAdvancedBean.Navigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBeansTest {

    @Test
    public void navigationParamsAreParsedDefaultedAndClamped() throws Exception {
        NavigationAdvancedBean bean = new NavigationAdvancedBean();
        // x and y are given as strings, and the speeds and times are out of range on purpose.
        bean.setNavigationParams(new JSONObject()
                .put(Navigation.PARAM_NAVIGATION_TYPE, NavigationAdvancedBean.TYPE_POSE)
                .put(Navigation.PARAM_POSE_X, "1.5").put(Navigation.PARAM_POSE_Y, "-2")
                .put(Navigation.PARAM_LINEAR_SPEED, 2.0).put(Navigation.PARAM_ANGULAR_SPEED, 0.1)
                .put(Navigation.PARAM_GET_DISTANCE_INTERVAL_TIME, 150)
                .put(Navigation.PARAM_MULTI_ROBOT_WAITING_TIMEOUT_TIME, 0).toString());

        // Linear speed 2.0 is capped at 1.2, and angular speed 0.1 is raised to 0.2.
        assertEquals(1.2f, bean.getLinearSpeed(), 0);
        assertEquals(0.2f, bean.getAngularSpeed(), 0);
        // An interval of 150 becomes 1000, and a waiting timeout of 0 falls back to 300000.
        assertEquals(1000, bean.getDistanceIntervalTime());
        assertEquals(300_000, bean.getMultipleWaitTime());
        // Not set in the JSON, so these three are defaults: 20000, 0.5 and true.
        assertEquals(20_000, bean.getMovieTimeout());
        assertEquals(0.5, bean.getDestinationRange(), 0);
        assertTrue(bean.isNeedAvoidNotifyImmediately());
        // x and y parse from "1.5" and "-2"; theta and the other fields keep their defaults.
        assertEquals("Pose{name=null, x=1.5, y=-2.0, theta=0.0, id=null, time=0, status=0}",
                bean.getNaviPose().toString());
    }

    @Test
    public void gongFuActionsRoundTripThroughTheirJson() {
        GongFuBean bean = new GongFuBean();
        // The arguments map in order to horizontal angle, vertical angle, horizontal speed,
        // vertical speed and begin time, as the assertions below read them.
        bean.setHeadActionList(new ArrayList<>(Arrays.asList(bean.obtainHeadAction(30, -10, 60, 20, 500))));
        bean.setFootActionList(new ArrayList<>(Arrays.asList(bean.obtainFootAction(90f, 0.3f, 1.5f, 1000))));

        GongFuBean copy = new GongFuBean();
        copy.setHeadActionJson(bean.getHeadActionJson());
        copy.setFootActionJson(bean.getFootActionJson());
        List<GongFuBean.HeadAction> head = copy.getHeadActionList();
        List<GongFuBean.FootAction> foot = copy.getFootActionList();
        assertEquals(Arrays.asList(30, -10, 60, 20, 500L), Arrays.asList(head.get(0).getAngle_horizontal(),
                head.get(0).getAngle_vertical(), head.get(0).getSpeed_horizontal(),
                head.get(0).getSpeed_vertical(), head.get(0).getBeginTime()));
        assertEquals(Arrays.asList(90f, 0.3f, 1.5f, 1000L), Arrays.asList(foot.get(0).getAngle(),
                foot.get(0).getSpeed(), foot.get(0).getDistance(), foot.get(0).getBeginTime()));

        // a foot entry without its distance and with a word for its speed reads them as 0, as a head entry does
        copy.setFootActionJson("[{\"angle\":45,\"speed\":\"fast\",\"begin_time\":200}]");
        foot = copy.getFootActionList();
        assertEquals(Arrays.asList(45f, 0f, 0f, 200L), Arrays.asList(foot.get(0).getAngle(),
                foot.get(0).getSpeed(), foot.get(0).getDistance(), foot.get(0).getBeginTime()));
    }

    @Test
    public void inspectionGivesTheFirstFailingPartAndItsErrorFlags() throws Exception {
        // Nothing set to 0, so the check gives result 1 and nothing to report.
        InspectionBean healthy = new InspectionBean();
        healthy.setResultChecked();
        assertEquals(1, healthy.getResult());
        assertFalse(healthy.needReportError());

        InspectionBean canAndNavigation = new InspectionBean();
        canAndNavigation.getCan().setLink(0);
        canAndNavigation.getNavigation().setLaser(0);
        canAndNavigation.setResultChecked();
        // With both the CAN link and the navigation laser failing, the result is -2, and toJsonStr
        // carries the same value.
        assertEquals(-2, canAndNavigation.getResult());
        assertTrue(canAndNavigation.needShowErrorUi());
        assertEquals(-2, new JSONObject(canAndNavigation.toJsonStr()).getInt("result"));

        InspectionBean headBackCamera = new InspectionBean();
        headBackCamera.getHead().setVisionBack(0);
        headBackCamera.setResultChecked();
        // A failing head back camera gives -3 and is reported, but not shown in the error UI.
        assertEquals(-3, headBackCamera.getResult());
        assertTrue(headBackCamera.needReportError());
        assertFalse(headBackCamera.needShowErrorUi());
    }
}
