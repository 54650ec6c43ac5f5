/*
 * Builds one call-chain record as named string fields on top of BaseBiReport and sends it with a
 * timestamp. The constructor seeds fifteen fields with empty strings and then sets the business
 * name. Each add method overwrites one field and returns this for chaining. reportV or reportD
 * stamps ctime and sends through the call-chain path at level 0 or 1. For example, new
 * CallChainReport("motion_body_follow").addSourceRom().addNodeMethodTypeApiCall().reportV() sends
 * the seeded fields with those three filled in, plus ctime.
 */
package com.qualefen.coreservice.client.upload.bi;

public class CallChainReport extends BaseBiReport {
    /**
     * Table used by the one-argument constructor.
     */
    private static final String TABLE_NAME = "mini_robot_gb_call_chain";

    /**
     * Map keys for the fields. node_class_name and node_note are not seeded by initData, so they
     * appear in the sent string only after addClassName or addNodeNote.
     */
    private static final String BUSINESS_NAME = "business_name";
    private static final String SOURCE = "source";
    private static final String PACKAGE_NAME = "package_name";
    private static final String NODE_CLASS_NAME = "node_class_name";
    private static final String NODE_METHOD_TYPE = "node_method_type";
    private static final String NODE_METHOD_NAME = "node_method_name";
    private static final String NODE_METHOD_NOTE = "node_method_note";
    private static final String NODE_PARAMS_NOTE = "node_params_note";
    private static final String NODE_PARAMS = "node_params";
    private static final String NODE_RESULT = "node_result";
    private static final String NODE_NOTE = "node_note";
    private static final String NODE_ENTRANCE = "node_entrance";
    private static final String NODE_MIDDLE = "node_middle";
    private static final String NODE_EXPORT = "node_export";
    private static final String STATUS = "status";
    private static final String RESULT = "result";
    private static final String WAKEUP_ID = "wakeup_id";
    /**
     * Set only at report time, in milliseconds since the epoch.
     */
    private static final String CTIME = "ctime";

    public CallChainReport(String businessName) {
        this(TABLE_NAME, businessName);
    }

    public CallChainReport(String tableName, String businessName) {
        super(tableName);
        // Seeding first and then overwriting business_name keeps every seeded key present. The map
        // is therefore never empty and the base report always sends. A null businessName is stored
        // as an empty string.
        initData();
        addBusinessName(businessName);
    }

    /**
     * Puts an empty value under each seeded key, so the record has the same columns whether or not
     * the caller sets them. clearReportDatas removes these seeds too; after a clear, only fields
     * set later plus ctime are sent.
     */
    protected void initData() {
        addBusinessName("");
        addSource("");
        addPackageName("");
        addNodeMethodType("");
        addNodeMethodName("");
        addNodeMethodAnnotation("");
        addNodeParamsAnnotation("");
        addNodeParams("");
        addNodeResult("");
        addNodeEntrance("");
        addNodeMiddle("");
        addNodeExport("");
        addStatus("");
        addResult("");
        addWakeupId("");
    }

    /**
     * 字段business_name
     *
     * @param businessName 业务名称
     * @return CallChainReport 对象
     */
    public CallChainReport addBusinessName(String businessName) {
        // The key is already seeded, so this replaces a value rather than adding a field.
        addData(BUSINESS_NAME, businessName);
        return this;
    }

    /**
     * 字段source 指代的是 method 调用出 的源头 属于开发方
     */
    public CallChainReport addSource(String source) {
        addData(SOURCE, source);
        return this;
    }

    /**
     * 字段 packageName
     */
    public CallChainReport addPackageName(String packageName) {
        addData(PACKAGE_NAME, packageName);
        return this;
    }

    /**
     * 字段className
     */
    public CallChainReport addClassName(String className) {
        addData(NODE_CLASS_NAME, className);
        return this;
    }

    /**
     * 字段method 类型
     */
    public CallChainReport addNodeMethodType(String nodeMethodType) {
        addData(NODE_METHOD_TYPE, nodeMethodType);
        return this;
    }

    /**
     * 字段 method Name
     */
    public CallChainReport addNodeMethodName(String nodeMethodName) {
        addData(NODE_METHOD_NAME, nodeMethodName);
        return this;
    }

    /**
     * 字段 method 注释
     */
    public CallChainReport addNodeMethodAnnotation(String nodeMethodAnnotation) {
        addData(NODE_METHOD_NOTE, nodeMethodAnnotation);
        return this;
    }

    /**
     * 字段 参数 注释
     */
    public CallChainReport addNodeParamsAnnotation(String nodeParamsAnnotation) {
        addData(NODE_PARAMS_NOTE, nodeParamsAnnotation);
        return this;
    }

    /**
     * 字段 参数 param
     */
    public CallChainReport addNodeParams(String nodeParams) {
        addData(NODE_PARAMS, nodeParams);
        return this;
    }

    /**
     * 字段 返回结果
     */
    public CallChainReport addNodeResult(String nodeResult) {
        addData(NODE_RESULT, nodeResult);
        return this;
    }

    /**
     * 字段 节点备注,用于描述任务ID、主体动作，任务类型，任务状态等
     */
    public CallChainReport addNodeNote(String nodeNote) {
        addData(NODE_NOTE, nodeNote);
        return this;
    }

    /**
     * 字段 节点输入 ，block、task上游节点/system上游task/service接收数据等
     */
    public CallChainReport addNodeEntrance(String nodeEntrance) {
        addData(NODE_ENTRANCE, nodeEntrance);
        return this;
    }

    /**
     * 字段 节点处理关键数据 如：block、task、system 项目各节点解析処理的数据
     */
    public CallChainReport addNodeMiddle(String nodeMiddle) {
        addData(NODE_MIDDLE, nodeMiddle);
        return this;
    }

    /**
     * 字段 节点输出 ，block、task向下游节点/system输出/service内部处理完成所需数据等
     */
    public CallChainReport addNodeExport(String nodeExport) {
        addData(NODE_EXPORT, nodeExport);
        return this;
    }

    /**
     * 字段 任务状态 如：预加载、等待执行、等待完成、正常结束、中断、被挤掉等
     */
    public CallChainReport addStatus(String status) {
        addData(STATUS, status);
        return this;
    }

    /**
     * 字段 结果明细 如：失败、成功等
     */
    public CallChainReport addResult(String result) {
        addData(RESULT, result);
        return this;
    }

    /**
     * 字段 交互唯一id，整个交互过程中多个时间点，使用同样的id，区分不同设备，不同次交互
     */
    public CallChainReport addWakeupId(String wakeupId) {
        addData(WAKEUP_ID, wakeupId);
        return this;
    }

    /**
     * 字段 method 调用出 的源头 属于开发方 rom
     */
    public CallChainReport addSourceRom() {
        // The shortcut setters from here on write fixed CallChainDef values through the general
        // setters, so the last call for a field wins. addSourceRom() followed by addSource("x")
        // leaves source=x.
        addSource(CallChainDef.SOURCE_ROM);
        return this;
    }

    /**
     * 字段 method 调用出 的源头 属于开发方 robot_os
     */
    public CallChainReport addSourceRobotOs() {
        addSource(CallChainDef.SOURCE_ROBOT_OS);
        return this;
    }

    /**
     * 字段 method 调用出 的源头 属于开发方 vision_sdk
     */
    public CallChainReport addSourceVisionSdk() {
        addSource(CallChainDef.SOURCE_VISION_SDK);
        return this;
    }

    /**
     * 字段 method 调用出 的源头 属于开发方 rover_service
     */
    public CallChainReport addSourceRoverService() {
        addSource(CallChainDef.SOURCE_ROVER_SERVICE);
        return this;
    }

    /**
     * 字段 packageName com.qualefen.platform
     */
    public CallChainReport addPackageNamePlatform() {
        addPackageName(CallChainDef.APP_PLATFORM);
        return this;
    }

    /**
     * 字段 packageName com.qualefen.coreservice
     */
    public CallChainReport addPackageNameCoreService() {
        addPackageName(CallChainDef.APP_CORESERVICE);
        return this;
    }

    /**
     * 字段 packageName com.qualefen.navigationservice
     */
    public CallChainReport addPackageNameNavigationService() {
        addPackageName(CallChainDef.APP_NAVIGATIONSERVICE);
        return this;
    }

    /**
     * 字段 packageName com.qualefen.headservice
     */
    public CallChainReport addPackageNameHeadService() {
        addPackageName(CallChainDef.APP_HEADSERVICE);
        return this;
    }

    /**
     * 字段 api_call
     */
    public CallChainReport addNodeMethodTypeApiCall() {
        addNodeMethodType(CallChainDef.TYPE_API_CALL);
        return this;
    }

    /**
     * 字段 api_callback
     */
    public CallChainReport addNodeMethodTypeApiCallback() {
        addNodeMethodType(CallChainDef.TYPE_API_CALLBACK);
        return this;
    }

    /**
     * 字段 event
     */
    public CallChainReport addNodeMethodTypeEvent() {
        addNodeMethodType(CallChainDef.TYPE_EVENT);
        return this;
    }

    /**
     * 字段 lifecycle
     */
    public CallChainReport addNodeMethodTypeLifecycle() {
        addNodeMethodType(CallChainDef.TYPE_LIFECYCLE);
        return this;
    }

    /**
     * 字段 function
     */
    public CallChainReport addNodeMethodTypeFunction() {
        addNodeMethodType(CallChainDef.TYPE_FUNCTION);
        return this;
    }

    @Override
    public void report() {
        // The plain report goes through the call-chain path at level 0 instead of the base class's
        // normal type, so it also carries ctime.
        reportV();
    }

    public void reportV() {
        // Each call overwrites ctime with a fresh value. Reporting the same object twice sends two
        // records that differ only in ctime, unless fields changed in between.
        addData(CTIME, System.currentTimeMillis());
        // Sends level 0 with notForce true. reportD below differs only in sending level 1.
        super.reportCallChainV();
    }

    public void reportD() {
        addData(CTIME, System.currentTimeMillis());
        super.reportCallChainD();
    }
}
