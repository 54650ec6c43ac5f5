/*
 * Holds self-check status codes for four robot subsystems and turns them into one result code and
 * two flags. Callers fill the Data821, Can, Head and Navigation objects through their setters,
 * then call setResultChecked, which runs the group checks in a fixed order and stores the code of
 * the first group that fails. needShowErrorUi and needReportError re-read the current fields on
 * every call, so they do not depend on setResultChecked having run. For every group, the fields
 * that trigger the error UI are a subset of those that trigger reporting. Data821 faults never
 * trigger the UI at all.
 */
package com.qualefen.coreservice.client.actionbean;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

public class InspectionBean {

    /**
     * Starts at the passing code 1, so getResult reports a pass until setResultChecked has run.
     */
    private int result = 1;
    /**
     * Each subsystem object is created eagerly with passing defaults, so a fresh bean passes every
     * check and checkResult returns 1.
     */
    private Data821 data821 = new Data821();
    private Can can = new Can();
    private Head head = new Head();
    private Navigation navigation = new Navigation();

    public Data821 getData821() {
        return data821;
    }

    public Can getCan() {
        return can;
    }

    public Head getHead() {
        return head;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    @Override
    public String toString() {
        // Printed by checkResult to the debug log, with each subsystem's own toString nested
        // inside.
        return "InspectionBean" + "{" + "data821=" + data821 + ", can=" + can
                + ", head=" + head + ", navigation=" + navigation + '}';
    }

    /**
     * Gson serializes the fields by reflection, including result, so call setResultChecked first
     * if the JSON code must match the current fields.
     */
    public String toJsonStr() {
        return new Gson().toJson(this);
    }

    /**
     * Must be called again after any subsystem field changes, because result is a stored snapshot.
     */
    public void setResultChecked() {
        result = checkResult();
    }

    public int getResult() {
        return result;
    }

    /**
     * Order decides the code when several groups fail: with camera=0 and link=0 the Data821 check
     * runs first, so -1 is returned and the CAN check is never evaluated.
     */
    private int checkResult() {
        Log.d("InspectionBean", toString());
        if (snapDragon821checkHasError()) {
            return -1;
        }

        if (canCheckHasError()) {
            return -2;
        }

        if (headCheckHasError()) {
            return -3;
        }

        if (navCheckHasError()) {
            return -4;
        }

        return 1;
    }

    /**
     * 是否需要展示机器人异常界面
     */
    public boolean needShowErrorUi() {
        // The || chain short-circuits, so once one group is true the later groups are not checked
        // and their log lines are not written. The Data821 term is always false.
        return snapDragon821checkShowErrorUi()
                || canCheckShowErrorUi()
                || headCheckShowErrorUi()
                || navCheckShowErrorUi();
    }

    public boolean needReportError() {
        // A true needShowErrorUi implies a true result here, but not the reverse. For example,
        // head visionBack=0 is reported without showing the UI.
        return snapDragon821checkHasError()
                || canCheckHasError()
                || headCheckHasError()
                || navCheckHasError();
    }

    private boolean snapDragon821checkShowErrorUi() {
        // Always false, so Data821 faults only affect reporting and the -1 result code.
        return false;
    }

    private boolean snapDragon821checkHasError() {
        // Only camera and lightSensor are checked, each against {1, -2}. The net and bindStatus
        // fields never affect the result.
        if (isStateError(data821.getCamera())
                || isStateError(data821.getLightSensor())) {
            Log.d("InspectionBean", "snapDragon821checkHasError true");
            return true;
        }
        return false;
    }

    private boolean canCheckShowErrorUi() {
        // Each field uses its own rule. For example, motorHorizontal=2 passes isCanStateError but
        // would fail isStateError, and battery=0 passes because only -1 fails. The charge and
        // scramStatus fields are not checked.
        if (isStateError(can.getLink())
                || isCanStateError(can.getMotorHorizontal())
                || isCanStateError(can.getMotorVertical())
                || isWheelError(can.getWheelLeft())
                || isWheelError(can.getWheelRight())
                || isStateError(can.getMotorZeroCheck())
                || isPowerPanelError(can.getPowerPanel())
                || isBMSError(can.getBattery())
                || isChargingPanelError(can.getChargingPanel())) {
            Log.d("InspectionBean", "canCheckShowErrorUi true");
            return true;
        }
        return false;
    }

    private boolean canCheckHasError() {
        // The CAN group uses one field set for both purposes, so any CAN fault both shows the UI
        // and is reported.
        if (canCheckShowErrorUi()) {
            Log.d("InspectionBean", "canCheckHasError true");
            return true;
        }
        return false;
    }

    private boolean headCheckShowErrorUi() {
        // Only ping, socket and wideFont trigger the UI. visionFont, visionBack and wideBack count
        // only in headCheckHasError.
        if (isStateError(head.getPing())
                || isSocketStateError(head.getSocket())
                || isStateError(head.getWideFont())) {
            Log.d("InspectionBean", "headCheckShowErrorUi true");
            return true;
        }
        return false;
    }

    private boolean headCheckHasError() {
        // Adds the three remaining camera fields to the UI set. A failure in any of them gives
        // result -3 without showing the UI.
        if (headCheckShowErrorUi()
                || isStateError(head.getWideBack())
                || isStateError(head.getVisionBack())
                || isStateError(head.getVisionFont())) {
            Log.d("InspectionBean", "headCheckHasError true");
            return true;
        }
        return false;
    }

    private boolean navCheckShowErrorUi() {
        // Socket uses the 2/-2 rule and every other field uses the 1/-2 rule, so socket=1 fails
        // here while ping=1 passes.
        if (isStateError(navigation.getPing())
                || isSocketStateError(navigation.getSocket())
                || isStateError(navigation.getServiceOk())
                || isStateError(navigation.getSelfCheckResponse())
                || isStateError(navigation.getLaser())
                || isStateError(navigation.getLaserAvailable())
                || isStateError(navigation.getInfrared())
                || isStateError(navigation.getSpeedometer())
                || isStateError(navigation.getCanControlReady())) {
            Log.d("InspectionBean", "navCheckShowErrorUi true");
            return true;
        }
        return false;
    }

    private boolean navCheckHasError() {
        // Extends the UI set with resetCamera, rgbd, calibrationReady and hardDiskSpaceEnough; any
        // of these alone yields result -4 and a report.
        if (navCheckShowErrorUi()
                || isStateError(navigation.getResetCamera())
                || isStateError(navigation.getRgbd())
                || isStateError(navigation.getCalibrationReady())
                || isStateError(navigation.getHardDiskSpaceEnough())
                || isStateError(navigation.getCanControlReady())) {
            Log.d("InspectionBean", "navCheckHasError true");
            return true;
        }
        return false;
    }

    private boolean isCanStateError(int motorState) {
        // The passing set 0, 1, 2, -2 is rebuilt on every call as an anonymous list. contains
        // compares the autoboxed Integer by equals, so 3 or -1 count as errors.
        ArrayList passingStates = new ArrayList<Integer>() {
            {
                add(0);
                add(1);
                add(2);
                add(-2);
            }
        };

        return !passingStates.contains(motorState);
    }

    private boolean isBMSError(int battery) {
        // Only -1 fails, so the unset default 0 of battery passes.
        return battery == -1;
    }

    private boolean isChargingPanelError(int chargingPanel) {
        // Both 255 and -1 fail; every other value, including 0, passes.
        return chargingPanel == 255 || chargingPanel == -1;
    }

    private boolean isPowerPanelError(int powerPanel) {
        // Only 3 and -1 fail.
        return powerPanel == 3 || powerPanel == -1;
    }

    private boolean isWheelError(int wheelStatus) {
        // Used for both wheels, with the same failing values, 3 and -1, as the power panel.
        return wheelStatus == 3 || wheelStatus == -1;
    }

    /**
     * 判断socket的状态，2 和 -2 都不算异常
     */
    private boolean isSocketStateError(int socketState) {
        // Unlike isStateError, 1 fails here, which is why the socket fields default to 2.
        ArrayList passingStates = new ArrayList<Integer>() {
            {
                add(2);
                add(-2);
            }
        };

        return !passingStates.contains(socketState);
    }

    /**
     * 状态为 1 或 -2 时不算异常
     */
    private boolean isStateError(int state) {
        // Any value other than 1 or -2 fails, so 0 or -1 count as errors.
        ArrayList passingStates = new ArrayList<Integer>() {
            {
                add(1);
                add(-2);
            }
        };

        return !passingStates.contains(state);
    }

    /**
     * A non-static inner class, so each instance is tied to the enclosing InspectionBean that
     * created it.
     */
    public class Data821 {

        /**
         * net : 1
         * camera : 1
         * bindStatus : 1
         * lightSensor: 1
         */

        private int net = 1;
        private int camera = 1;
        private int bindStatus = 1;
        private int lightSensor = 1;

        public int getLightSensor() {
            return lightSensor;
        }

        public void setLightSensor(int lightSensor) {
            this.lightSensor = lightSensor;
        }

        public int getNet() {
            return net;
        }

        public void setNet(int net) {
            this.net = net;
        }

        public int getCamera() {
            return camera;
        }

        public void setCamera(int camera) {
            this.camera = camera;
        }

        public int getBindStatus() {
            return bindStatus;
        }

        public void setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
        }

        @Override
        public String toString() {
            return "Data821" + "{" + "net=" + net + ", camera="
                    + camera + ", bindStatus=" + bindStatus + ", lightSensor="
                    + lightSensor + '}';
        }
    }

    /**
     * CAN bus and power status fields. battery, charge and scramStatus have no initializer and
     * start at 0.
     */
    public class Can {

        /**
         * link : 1
         * motorHorizontal : 1
         * motorVertical : 1
         * powerPanel : 1
         * chargingPanel :1
         */

        private int link = 1;
        private int motorHorizontal = 1;
        private int motorVertical = 1;
        /**
         * Defaults to 0, which passes isBMSError because only -1 fails.
         */
        private int battery;
        private int charge;
        private int powerPanel = 1;
        private int chargingPanel = 1;
        private int wheelLeft = 1;
        private int wheelRight = 1;
        /**
         * Stored and printed by toString, but no check reads it.
         */
        private int scramStatus;
        /**
         * Checked with the 1/-2 rule, but not included in toString, so the debug log does not show
         * it.
         */
        private int motorZeroCheck = 1;


        public int getMotorZeroCheck() {
            return motorZeroCheck;
        }

        public void setMotorZeroCheck(int motorZeroCheck) {
            this.motorZeroCheck = motorZeroCheck;
        }

        public int getLink() {
            return link;
        }

        public void setLink(int link) {
            this.link = link;
        }

        public int getMotorHorizontal() {
            return motorHorizontal;
        }

        public void setMotorHorizontal(int motorHorizontal) {
            this.motorHorizontal = motorHorizontal;
        }

        public int getMotorVertical() {
            return motorVertical;
        }

        public void setMotorVertical(int motorVertical) {
            this.motorVertical = motorVertical;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public int getCharge() {
            return charge;
        }

        public void setCharge(int charge) {
            this.charge = charge;
        }

        public int getPowerPanel() {
            return powerPanel;
        }

        public void setPowerPanel(int powerPanel) {
            this.powerPanel = powerPanel;
        }

        public int getChargingPanel() {
            return chargingPanel;
        }

        public void setChargingPanel(int chargingPanel) {
            this.chargingPanel = chargingPanel;
        }

        public int getScramStatus() {
            return scramStatus;
        }

        public void setScramStatus(int scramStatus) {
            this.scramStatus = scramStatus;
        }


        public int getWheelLeft() {
            return wheelLeft;
        }

        public void setWheelLeft(int wheelLeft) {
            this.wheelLeft = wheelLeft;
        }

        public int getWheelRight() {
            return wheelRight;
        }

        public void setWheelRight(int wheelRight) {
            this.wheelRight = wheelRight;
        }

        @Override
        public String toString() {
            return "Can" + "{" + "link=" + link + ", motorHorizontal="
                    + motorHorizontal + ", motorVertical=" + motorVertical
                    + ", battery=" + battery + ", charge=" + charge
                    + ", powerPanel=" + powerPanel + ", chargingPanel="
                    + chargingPanel + ", scramStatus=" + scramStatus
                    + ", wheelLeft=" + wheelLeft + ", wheelRight=" + wheelRight
                    + '}';
        }
    }

    /**
     * Head status fields, all defaulting to passing values.
     */
    public class Head {

        /**
         * ping : 1
         * socket : 2
         * visionFont : 1
         * visionBack : 1
         * wideFont : 1
         * wideBack : 1
         */

        private int ping = 1;
        /**
         * Defaults to 2 because isSocketStateError accepts only 2 and -2.
         */
        private int socket = 2;
        private int visionFont = 1;
        private int visionBack = 1;
        private int wideFont = 1;
        private int wideBack = 1;

        public int getPing() {
            return ping;
        }

        public void setPing(int ping) {
            this.ping = ping;
        }

        public int getSocket() {
            return socket;
        }

        public void setSocket(int socket) {
            this.socket = socket;
        }

        public int getVisionFont() {
            return visionFont;
        }

        public void setVisionFont(int visionFont) {
            this.visionFont = visionFont;
        }

        public int getVisionBack() {
            return visionBack;
        }

        public void setVisionBack(int visionBack) {
            this.visionBack = visionBack;
        }

        public int getWideFont() {
            return wideFont;
        }

        public void setWideFont(int wideFont) {
            this.wideFont = wideFont;
        }

        public int getWideBack() {
            return wideBack;
        }

        public void setWideBack(int wideBack) {
            this.wideBack = wideBack;
        }

        @Override
        public String toString() {
            return "Head" + "{" + "ping=" + ping + ", socket=" + socket
                    + ", visionFont=" + visionFont + ", visionBack="
                    + visionBack + ", wideFont=" + wideFont + ", wideBack="
                    + wideBack + '}';
        }
    }

    /**
     * Navigation status fields. All of them pass by default: socket is 2 and every other field is
     * 1.
     */
    public class Navigation {

        public int getServiceOk() {
            return serviceOk;
        }

        public void setServiceOk(int serviceOk) {
            this.serviceOk = serviceOk;
        }

        public int getSelfCheckResponse() {
            return selfCheckResponse;
        }

        public void setSelfCheckResponse(int selfCheckResponse) {
            this.selfCheckResponse = selfCheckResponse;
        }

        /**
         * ping : 1
         * socket : 2
         * resetCamera : 1
         * rgbd : 1
         * laser : 1
         * infrared : 1
         * speedometer : 1
         * laserAvailable:1
         * calibrationReady:1
         * hardDiskSpaceEnough:1
         * canControlReady:1
         * serviceOk:1
         */

        private int ping = 1;
        private int socket = 2;
        private int resetCamera = 1;
        private int rgbd = 1;
        private int laser = 1;
        private int infrared = 1;
        private int speedometer = 1;
        private int laserAvailable = 1;
        private int calibrationReady = 1;
        private int hardDiskSpaceEnough = 1;
        private int canControlReady = 1;
        private int serviceOk = 1;
        /**
         * Defaults to 1 like the others, so navCheckShowErrorUi passes until a caller sets another
         * value.
         */
        private int selfCheckResponse = 1;

        public int getLaserAvailable() {
            return laserAvailable;
        }

        public void setLaserAvailable(int laserAvailable) {
            this.laserAvailable = laserAvailable;
        }

        public int getCalibrationReady() {
            return calibrationReady;
        }

        public void setCalibrationReady(int calibrationReady) {
            this.calibrationReady = calibrationReady;
        }

        public int getHardDiskSpaceEnough() {
            return hardDiskSpaceEnough;
        }

        public void setHardDiskSpaceEnough(int hardDiskSpaceEnough) {
            this.hardDiskSpaceEnough = hardDiskSpaceEnough;
        }

        public int getPing() {
            return ping;
        }

        public void setPing(int ping) {
            this.ping = ping;
        }

        public int getSocket() {
            return socket;
        }

        public void setSocket(int socket) {
            this.socket = socket;
        }

        public int getResetCamera() {
            return resetCamera;
        }

        public void setResetCamera(int resetCamera) {
            this.resetCamera = resetCamera;
        }

        public int getRgbd() {
            return rgbd;
        }

        public void setRgbd(int rgbd) {
            this.rgbd = rgbd;
        }

        public int getLaser() {
            return laser;
        }

        public void setLaser(int laser) {
            this.laser = laser;
        }

        public int getInfrared() {
            return infrared;
        }

        public void setInfrared(int infrared) {
            this.infrared = infrared;
        }

        public int getSpeedometer() {
            return speedometer;
        }

        public void setSpeedometer(int speedometer) {
            this.speedometer = speedometer;
        }

        public int getCanControlReady() {
            return canControlReady;
        }

        public void setCanControlReady(int canControlReady) {
            this.canControlReady = canControlReady;
        }

        @Override
        public String toString() {
            return "Navigation" + "{" + "ping=" + ping + ", socket=" + socket
                    + ", resetCamera=" + resetCamera + ", rgbd=" + rgbd
                    + ", laser=" + laser + ", infrared=" + infrared
                    + ", speedometer=" + speedometer + ", laserAvailable = "
                    + laserAvailable + ", calibrationReady = " + calibrationReady
                    + ", hardDiskSpaceEnough = " + hardDiskSpaceEnough
                    + ", canControlReady = " + canControlReady
                    + ", serviceOK = " + serviceOk
                    + ", selfCheckResponse" + selfCheckResponse + '}';
        }
    }

}
