/*
 * Classifies the device by its product model string, which is read once from RobotSettings when
 * the class loads. Each isX check compares that string against codes in ProductModel with
 * TextUtils.equals joined by OR. Some checks also require a FileUtils hardware probe, and some
 * combine other checks. getDeviceProperties separately loads a properties file from a fixed
 * directory and logs every entry.
 */
package com.qualefen.coreservice.client;

import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.utils.FileUtils;
import com.qualefen.coreservice.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProductInfo {
    private static final String TAG = "ProductInfo";
    public static final String HEXIN_ID = "1";
    public static final String JUGE_ID = "2";
    public static final String SWIPE_THERMAL_PRODUCT_ID = "产品ID";
    private static final String DEVICE_CONFIG_DIR = "/persist/orionoem/";
    private static final String DEVICE_PROPERTIES = "device.properties";

    /**
     * Each constant wraps one model code. The checks match it exactly and are case sensitive, so a
     * code that differs only in a suffix counts as a different product.
     */
    public enum ProductModel {
        CM_XIAOMI_BASE("CM-GB01N"),
        CM_XIAOMI_TW("CM-GB01NTW"),
        CM_XIAOMI_SWIPE_CARD("CM-GB02N"),
        CM_XIAOMI_MEIDI("CM-GB01M"),
        CM_XIAOMI_COSTDOWN("CM-GB02C"),
        CM_XIAOMI_HEXIN("CM-GB01R"),
        CM_XIAOMI_JUGE("CM-GB02R"),
        CM_XIAOMI_1p1("CM-GB01C"),
        CM_XIAOMI_MINI("CM-GB01T"),
        CM_XIAOMI_1P5("OS-R-SG02S"), // 小米1.5
        CM_XIAOMI_PLUS("OS-R-DP01S"), // 小米plus
        CM_XIAOMI_2("OS-R-SG04B"), // 小米2

        CM_VASE_BASE("CM-GB01L"),
        CM_VASE_845("CM-GB02L"),
        CM_VASE_COSTDOWN("OS-R-SA03S"), // 乐奇花瓶

        CM_BIGSCREEN_821("CM-GB01D"),
        CM_BIGSCREEN_845("CM-GB02D"),
        CM_BIGSCREEN_COSTDOWN("CM-GB03D"),

        CM_KTV_BASE("CM-GB01K"),
        CM_POSTER_BIGSCREEN("CM-GB02K"),
        CM_KTV_845("OS-R-DG02S"),

        CM_CONVEYING_BASE("CM-GB01J"),
        CM_CONVEYING_HUAZHU("CM-GB02J"),

        CM_DATOU_BASE("CM-GB01H"),

        CM_DELIVERY_BASE("OS-R-DR01S"), //配送基础版本产品
        CM_DELIVERY_BASE_LANDSCAPE("OS-R-DR02S"), //配送专业版本产品，横版屏幕

        CM_DELIVERY_XD("OS-R-XD01"),
        CM_DELIVERY_BIG_SCREEN("OS-R-AD01S"), // 商用广告机，配送
        CM_DELIVERY_MALL("OS-R-DS01S"),
        CM_DELIVERY_DOOR("OS-R-DH02A"), //开门版本
        CM_DELIVERY_DOOR_HOTEL("OS-R-DH02H"), //开门酒店版本

        CM_DELIVERY_OVERSEAS("OS-R-DR01"), //配送海外版
        CM_DELIVERY_OVERSEAS_LANDSCAPE("OS-R-DR02"), //配送海外专业版

        CM_MINI_TOB_OVERSEAS("OS-R-SD03"), // mini 海外版
        CM_XIAOMI_PLUS_OVERSEAS("OS-R-DP01"), // 小米plus海外版
        CM_XIAOMI_2_OVERSEAS("OS-R-SG04"), // 小米2海外版

        CM_MINI_TOB("OS-R-SD01B"), // B端微麟 小魔箱
        CM_MINI_TOC("OS-R-SD01S"), // C端微麟 小魔箱
        CM_MINI_TOC_OLD("OS-DB01D"),
        ;

        private static String TAG = ProductModel.class.getSimpleName();
        public final String model;

        ProductModel(String model) {
            this.model = model;
        }
    }

    /**
     * Evaluated once at class initialisation, so a later change to the setting is not seen by
     * these checks. If it is null, TextUtils.equals returns false against every non-null code, so
     * every model-only check is false.
     */
    private static final String PRODUCT_MODEL = RobotSettings.getProductModel();

    // Mini（包含B端、C端版本等）
    public static boolean isMiniProduct() {
        // The same four codes are used by isMiniProductSupportMultiRobot, which also requires the
        // ESP32 probe.
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOC.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOC_OLD.model);
    }

    // 是否是配送机器人
    public static boolean isDeliveryProduct() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE_LANDSCAPE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS_LANDSCAPE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_XD.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BIG_SCREEN.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_MALL.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_DOOR.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_DOOR_HOTEL.model);
    }

    // 是否是海外版（包含配送、Mini、小米等）
    public static boolean isOverSea() {
        // Covers five overseas codes across delivery, Mini and the plus and 2 lines. The base and
        // 1.5 Xiaomi models are not included.
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS_LANDSCAPE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_PLUS_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_2_OVERSEAS.model);
    }

    // 是否是配送海外版（包含竖屏和横屏）
    public static boolean isDeliveryOverSea() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS_LANDSCAPE.model);
    }

    // 是否是配送海外版（竖屏）
    public static boolean isBaseDeliveryOverSea() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model);
    }

    // 是否是拉拉售卖版
    public static boolean isLaraForSale() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_BIGSCREEN_COSTDOWN.model);
    }

    // 是否是基础版的小米
    public static boolean isMeissa() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_BASE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_1p1.model);
    }

    // 是否是微麟小米1.5版本产品
    public static boolean isMeissa1P5() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_1P5.model);
    }

    // 是否是微麟小米plus的产品
    public static boolean isMeissaPlus() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_PLUS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_PLUS_OVERSEAS.model);
    }

    // 是否是微麟小米2的产品
    public static boolean isMeissa2() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_2.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_XIAOMI_2_OVERSEAS.model);
    }

    // 是否是S_XD产品
    public static boolean isSaiphXD() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_XD.model);
    }

    // 是否是配送的大屏版产品
    public static boolean isSaiphBigScreen() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BIG_SCREEN.model);
    }

    // 是否是S_XD 或者 saiph大屏版产品
    public static boolean isSaiphXdOrBigScreen() {
        // Example: for OS-R-XD01, isSaiphXD is true, so the big-screen check is never reached.
        return isSaiphXD() || isSaiphBigScreen();
    }

    // 是否是Mini海外版产品
    public static boolean isMiniOverSea() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB_OVERSEAS.model);
    }

    // 是否是Saiph带IR功能产品
    public static boolean isSaiphChargeIr() {
        // The model must match before FileUtils.hasChargeIR is called, because && short-circuits.
        // On any other model the probe does not run.
        return (TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_MALL.model)) &&
                FileUtils.hasChargeIR();
    }

    // 是否是Saiph rgbdfm1
    public static boolean isSaiphRgbdFm1() {
        // This model set differs from isSaiphChargeIr: it includes the overseas landscape code and
        // leaves out the mall code.
        return (TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS_LANDSCAPE.model)
        ) && FileUtils.hasRgbdFm1();
    }

    // 是否是Saiph产品
    public static boolean isSaiph() {
        // Leaves out the landscape codes, which isSaiphPro covers.
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_MALL.model);
    }

    // 是否是Saiph商用产品
    public static boolean isSaiphMall() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_MALL.model);
    }

    // 是否是Saiph专业产品
    public static boolean isSaiphPro() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_BASE_LANDSCAPE.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_OVERSEAS_LANDSCAPE.model);
    }

    // 是否是Alnilam专业产品
    public static boolean isAlnilamPro() {
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_DOOR.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_DOOR_HOTEL.model);
    }

    // 是否是带充电IR的产品
    public static boolean isChargeIrProduct() {
        // The Pro and door models return true by model alone. Only the base Saiph set also needs
        // the IR probe. Example: for OS-R-DH02A, isSaiphChargeIr runs its probe only if the model
        // matches, finds no match, and then isSaiphPro and isAlnilamPro decide.
        return isSaiphChargeIr() || isSaiphPro() || isAlnilamPro();
    }

    // 是否拥有电梯控制的硬件
    public static boolean isElevatorCtrlProduct() {
        // OS-R-XD01 is true without a probe. Any other model falls through to
        // FileUtils.hasElevator.
        return TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_DELIVERY_XD.model) || FileUtils.hasElevator();
    }

    // 是否拥有esp32硬件的Mini版本
    public static boolean isMiniProductSupportMultiRobot() {
        return (TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOB_OVERSEAS.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOC.model) ||
                TextUtils.equals(PRODUCT_MODEL, ProductModel.CM_MINI_TOC_OLD.model)
        ) && FileUtils.hasEsp32();
    }

    public static boolean hasElectricDoor() {
        // Uses only the hardware probe, with no model check, so any model can return true.
        return FileUtils.hasElectricDoor();
    }

    /**
     * 获取设备的属性
     *
     * @return 设备的属性
     */
    public static Properties getDeviceProperties() {
        // Returns null when the file does not exist. It returns an empty or partly loaded
        // Properties when reading fails, so callers must handle both cases.
        File file = new File(DEVICE_CONFIG_DIR, DEVICE_PROPERTIES);
        if (!file.exists()) {
            Log.d(TAG, "getDeviceProperties file is not exists.");
            return null;
        }
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            properties.load(fis);
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes the stream before this early return.
            return properties;
        } finally {
            IOUtils.close(fis);
        }
        // The entries are logged only after a successful load.
        Log.d(TAG, "getDeviceProperties: start --->>>");
        printProperty(properties);
        Log.d(TAG, "getDeviceProperties: end <<<---");
        return properties;
    }

    private static void printProperty(Properties properties) {
        if (properties == null) {
            Log.d(TAG, "printProperty properties is null");
            return;
        }
        Set<Map.Entry<Object, Object>> entries = properties.entrySet();
        for (Map.Entry<Object, Object> entry : entries) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            Log.d(TAG, "key=" + key + " value=" + value);
        }
    }
}
