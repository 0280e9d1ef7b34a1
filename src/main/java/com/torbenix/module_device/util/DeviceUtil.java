/*
 * Static helpers that turn a device's identity codes (od index, device type, product type) into
 * yes/no classifications, display labels and control commands. getControlModel fills a map the
 * caller supplies: it writes request keys, builds an order map holding a nested actions map,
 * serialises the order with Gson into "controlParam", and returns "success" or a user-facing error
 * message. For Zigbee devices it builds an identify string and passes it to getDeviceType(String)
 * to get the label it stores. The other methods are plain lookups with no shared state. The only
 * field is the lazily created singleton, which is needed because isSwitchDevice is an instance
 * method.
 */
package com.torbenix.module_device.util;

import android.text.TextUtils;

import com.torbenix.module_device.entity.InfraredBtnBean;
import com.torbenix.service_device.db.entity.Device;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {
    /**
     * volatile makes the instance written inside the lock fully visible to threads that read it in
     * the unlocked outer check.
     */
    private static volatile DeviceUtil INSTANCE = null;

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both passed the outer check from each creating an
        // instance.
        if (INSTANCE == null) {
            synchronized (DeviceUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 设备是否是开关设备
     *
     * @param odIndex
     * @param deviceType
     * @param productType
     * @return
     */
    public boolean isSwitchDevice(String odIndex, String deviceType, String productType) {
        // A null or empty od index gives false. Any od index not listed below reaches the final
        // return and gives true. For "0FAA", deviceType must be non-null, because a switch on a
        // null String throws NullPointerException.
        if (TextUtils.isEmpty(odIndex))
            return false;
        switch (odIndex) {
            case "0FAA":
                // Worked cases: ("0FAA","05","10") gives false; ("0FAA","05","02") gives true;
                // ("0FAA","8A","09_3") gives true; ("0FAA","81", anything) gives false.
                switch (deviceType) {
                    case "81":
                        return false;
                    case "0C":
                        // productType must be non-null here and in the "8A" case, since equals and
                        // contains are called on it.
                        return productType.equals("02");
                    case "05":
                        switch (productType) {
                            case "10":
                            case "11":
                                return false;
                            default:
                                return true;
                        }
                    case "8A":
                        // contains matches "09_" anywhere in the product type, so both "09_1" and
                        // "X09_" count as switches.
                        return productType.contains("09_");
                    default:
                        return true;
                }
            case "0FB4":
            case "0FBE":
            case "0FC8":
                // These three od indices are never switch devices, whatever their device or
                // product type.
                return false;
            case "0FE6":
                // For "0FE6" only productType is checked. It must be non-null, and every product
                // type other than 02, 03 and 07 counts as a switch.
                switch (productType) {
                    case "02":
                    case "03":
                    case "07":
                        return false;
                    default:
                        return true;
                }
            default:
                break;
        }
        // Reached only by od indices missing from the outer switch, which are treated as switches.
        return true;
    }

    /**
     * 根据设备类型获取控制设备方式
     *
     * @param param
     * @param device
     * @param gatewayMac
     * @param isOpen
     * @return
     */
    public static String getControlModel(Map<String, Object> param, Device device, String gatewayMac, boolean isOpen) {
        // The order map holds gatewayMac, deviceMac, controlType and any extra keys. The actions
        // map is attached to it at the end and the whole order is sent as one JSON string.
        Map<String, Object> orderMap = new HashMap<>();
        Map<String, Object> actionsMap = new HashMap<>();
        // param is changed in place. Keys written here stay in it even when the method returns the
        // error message early.
        param.put("purpose", "GET");
        param.put("deviceId", device.getId());
        orderMap.put("gatewayMac", gatewayMac);
        orderMap.put("controlType", "DIRECT_CONTROL");
        // These defaults apply to every device: controlState "1" for open and "2" for closed. The
        // branches below override controlType or add keys as needed.
        actionsMap.put("timeExpand", 0);
        actionsMap.put("controlState", isOpen ? "1" : "2");
        if (device.getType() == 1) {//zigbee设备
            // The identify string is the three codes concatenated. For example, od "0FAA", device
            // type "06" and product type "02_2" give "0FAA0602_2".
            String identify = device.getOdIndex() + device.getDeviceType() + device.getProductType();
            param.put("identify", identify);
            param.put("deviceType", getDeviceType(identify));
            orderMap.put("deviceMac", device.getZigbeeMac());
            // Only the part before the first underscore is matched, so "0FAA0602_2" selects the
            // "0FAA0602" case. Identify strings that match no case keep the defaults.
            switch (identify.split("_")[0]) {
                case "0FAA0804":
                case "0FAA0702":
                case "0FAA0704":
                case "0FAA0602":
                case "0FAA0604":
                case "0FAB0202":
                    // The suffix after the underscore becomes the way number. Product type "02_2"
                    // gives wayNumber "2". A product type with no underscore adds no wayNumber.
                    String products[] = device.getProductType().split("_");
                    if (products.length > 1) {
                        actionsMap.put("wayNumber", products[1]);
                    }
                    break;
                case "0FAA0B02":
                    if (isOpen) {
                        orderMap.put("controlType", "AIMING_CONTROL");
                        actionsMap.put("lightModel", "1");
                        actionsMap.put("lighteness", "255");
                        actionsMap.put("delayedTime", "0");
                        orderMap.put("actions", actionsMap);
                    } else {
                        // When closing, only controlType changes. The default controlState and
                        // timeExpand still go into the actions map.
                        orderMap.put("controlType", "CLOSE_CONTROL");
                    }
                    break;
                case "0FAA0D02":
                    if (isOpen) {
                        orderMap.put("controlType", "TurnOnRequest");
                    } else {
                        orderMap.put("controlType", "TurnOffRequest");
                    }
                    break;
                case "0FE60209":
                case "0FE60210":
                case "0FE60211":
                    orderMap.put("controlType", "SWITCH_STOP");
                    actionsMap.put("state", isOpen ? "OPEN" : "CLOSE");
                    break;
                case "0FE60203":
                    orderMap.put("controlType", "CONTROL");
                    actionsMap.put("state", isOpen ? "START" : "STOP");
                    // A null room id is treated as empty, so both cases take the early return
                    // below.
                    StringBuilder stringBuilder = new StringBuilder(device.getMusicRoomId() == null ? "" : device.getMusicRoomId());
                    if (TextUtils.isEmpty(stringBuilder.toString())) {
                        // Returning here leaves controlParam unset in param, although purpose,
                        // deviceId, identify and deviceType were already written.
                        return "获取音乐背景器房间Id失败，请进入音乐背景器详情页面后重试";
                    }
                    // Left-pads the room id with zeros to four characters, so "7" becomes "0007".
                    // Ids of four or more characters are left as they are.
                    while (stringBuilder.length() < 4) {
                        stringBuilder.insert(0, "0");
                    }
                    orderMap.put("fhwiseId", stringBuilder.toString());
                    break;
            }
        } else if (device.getType() == 2) {
            // Wi-Fi devices only get their MAC. controlType stays DIRECT_CONTROL, and param gets
            // no identify or deviceType.
            orderMap.put("deviceMac", device.getWifiMac());
        } else if (device.getType() > 3) {
            // Types above 3 share the infrared defaults: the Zigbee MAC as device MAC,
            // AC_SWITCH_SEND, and switchState "FF" for open or "00" for closed. A type above 7
            // keeps exactly these. Type 3 matches no branch and gets no deviceMac at all.
            Gson gson = new Gson();
            param.put("deviceType", "INFRARED");
            orderMap.put("deviceMac", device.getZigbeeMac());
            orderMap.put("controlType", "AC_SWITCH_SEND");
            actionsMap.put("switchState", isOpen ? "FF" : "00");
            if (device.getType() == 4) {
                // Type 4 writes an empty identify and repeats the defaults already set above, so
                // its command is the plain AC switch.
                param.put("identify", "");
                orderMap.put("controlType", "AC_SWITCH_SEND");
                actionsMap.put("switchState", isOpen ? "FF" : "00");
            } else if (device.getType() == 5 || device.getType() == 6) {
                orderMap.put("controlType", "INFRARED_SEND");
                // The stored buttons are parsed from a JSON list, and the code of the first button
                // whose orderNumber is "1" becomes studyNumber. If no button matches, or the
                // string is empty, the INFRARED_SEND command has no studyNumber. Every button's
                // orderNumber must be non-null, since equals is called on it.
                if (!TextUtils.isEmpty(device.getInfraredBtns())) {
                    List<InfraredBtnBean> infraredBtnBeans = gson.fromJson(device.getInfraredBtns(), new TypeToken<List<InfraredBtnBean>>() {
                    }.getType());
                    for (InfraredBtnBean infraredBtnBean : infraredBtnBeans) {
                        if (infraredBtnBean.getOrderNumber().equals("1")) {
                            actionsMap.put("studyNumber", String.valueOf(infraredBtnBean.getCode()));
                            break;
                        }
                    }
                }
            } else if (device.getType() == 7) {
                //中央空调
                orderMap.put("controlType", isOpen ? "CENTRAL_AC_OPEN" : "CENTRAL_AC_CLOSE");
            }
        }
        // The actions map is attached here for every branch. That includes the light's open case,
        // which already put the same map earlier.
        orderMap.put("actions", actionsMap);
        // Only the JSON text of the order reaches param. Later changes to orderMap or actionsMap
        // would not be seen by the caller.
        param.put("controlParam", new Gson().toJson(orderMap));
        return "success";
    }

    /**
     * 根据设备类型获取控制设备方式
     *
     * @param param
     * @param device
     * @param gatewayMac
     * @param isOpen
     * @param studyNumber
     * @return
     */
    public static String getControlModel(Map<String, Object> param, Device device, String gatewayMac, boolean isOpen, String studyNumber) {
        // Builds the same request as the overload above, except that for types 5 and 6 the caller
        // passes the study number instead of having it read from the device's stored infrared
        // buttons.
        Map<String, Object> orderMap = new HashMap<>();
        Map<String, Object> actionsMap = new HashMap<>();
        param.put("purpose", "GET");
        param.put("deviceId", device.getId());
        orderMap.put("gatewayMac", gatewayMac);
        orderMap.put("controlType", "DIRECT_CONTROL");
        actionsMap.put("timeExpand", 0);
        actionsMap.put("controlState", isOpen ? "1" : "2");
        if (device.getType() == 1) {//zigbee设备
            String identify = device.getOdIndex() + device.getDeviceType() + device.getProductType();
            param.put("identify", identify);
            param.put("deviceType", getDeviceType(identify));
            orderMap.put("deviceMac", device.getZigbeeMac());
            // Matching uses only the identify prefix before the first underscore, the same as in
            // the other overload; "0FAA0704_3" selects the "0FAA0704" case.
            switch (identify.split("_")[0]) {
                case "0FAA0804":
                case "0FAA0702":
                case "0FAA0704":
                case "0FAA0602":
                case "0FAA0604":
                case "0FAB0202":
                    // Product type "04_3" gives wayNumber "3". Without an underscore no way number
                    // is sent.
                    String products[] = device.getProductType().split("_");
                    if (products.length > 1) {
                        actionsMap.put("wayNumber", products[1]);
                    }
                    break;
                case "0FAA0B02":
                    if (isOpen) {
                        orderMap.put("controlType", "AIMING_CONTROL");
                        actionsMap.put("lightModel", "1");
                        actionsMap.put("lighteness", "255");
                        actionsMap.put("delayedTime", "0");
                        orderMap.put("actions", actionsMap);
                    } else {
                        orderMap.put("controlType", "CLOSE_CONTROL");
                    }
                    break;
                case "0FAA0D02":
                    if (isOpen) {
                        orderMap.put("controlType", "TurnOnRequest");
                    } else {
                        orderMap.put("controlType", "TurnOffRequest");
                    }
                    break;
                case "0FE60209":
                case "0FE60210":
                case "0FE60211":
                    orderMap.put("controlType", "SWITCH_STOP");
                    actionsMap.put("state", isOpen ? "OPEN" : "CLOSE");
                    break;
                case "0FE60203":
                    orderMap.put("controlType", "CONTROL");
                    actionsMap.put("state", isOpen ? "START" : "STOP");
                    StringBuilder stringBuilder = new StringBuilder(device.getMusicRoomId() == null ? "" : device.getMusicRoomId());
                    if (TextUtils.isEmpty(stringBuilder.toString())) {
                        // As above, this message returns before controlParam is written, so
                        // callers must check for "success" before reading it.
                        return "获取音乐背景器房间Id失败，请进入音乐背景器详情页面后重试";
                    }
                    // Pads the room id with leading zeros to at least four characters; "12"
                    // becomes "0012".
                    while (stringBuilder.length() < 4) {
                        stringBuilder.insert(0, "0");
                    }
                    orderMap.put("fhwiseId", stringBuilder.toString());
                    break;
            }
        } else if (device.getType() == 2) {
            orderMap.put("deviceMac", device.getWifiMac());
        } else if (device.getType() > 3) {
            // Infrared defaults shared by every type above 3; the branches below replace
            // controlType where needed.
            Gson gson = new Gson();
            param.put("deviceType", "INFRARED");
            orderMap.put("deviceMac", device.getZigbeeMac());
            orderMap.put("controlType", "AC_SWITCH_SEND");
            actionsMap.put("switchState", isOpen ? "FF" : "00");
            if (device.getType() == 4) {
                param.put("identify", "");
                orderMap.put("controlType", "AC_SWITCH_SEND");
                actionsMap.put("switchState", isOpen ? "FF" : "00");
            } else if (device.getType() == 5 || device.getType() == 6) {
                orderMap.put("controlType", "INFRARED_SEND");
                // The caller's studyNumber is stored as given, with no parsing of the device's
                // button list.
                actionsMap.put("studyNumber", studyNumber);
            } else if (device.getType() == 7) {
                //中央空调
                orderMap.put("controlType", isOpen ? "CENTRAL_AC_OPEN" : "CENTRAL_AC_CLOSE");
            }
        }
        // Both overloads end the same way: the actions map is attached, the order is serialised,
        // and "success" is returned.
        orderMap.put("actions", actionsMap);
        param.put("controlParam", new Gson().toJson(orderMap));
        return "success";
    }

    /**
     * Checks are made in order and mix equals with contains, so the order decides the result.
     * "0FAA0602_2" contains "0FAA0602" and gives the two-way panel label, but "0FAA0504_1" fails
     * the exact match and, matching no other check, gives "". "0FE60210" is matched exactly, while
     * "0FE60209" and "0FE60211" accept suffixes.
     */
    public static String getDeviceType(String identify) {
        if (identify.equals("0FAA0504")) {
            return "YiLuLianKongMianBan_0FAA0504";
        } else if (identify.contains("0FAA0604")) {
            return "ErLuLianKongMianBan_0FAA0604";
        } else if (identify.contains("0FAA0704")) {
            return "SanLuLianKongMianBan_0FAA0704";
        } else if (identify.equals("0FAA0502")) {
            return "YiLuMianBan_0FAA0502";
        } else if (identify.contains("0FAA0602")) {
            return "ErLuMianBan_0FAA0602";
        } else if (identify.contains("0FAA0702")) {
            return "SanLuMianBan_0FAA0702";
        } else if (identify.contains("0FAA0804")) {
            return "SiLuMianBan_0FAA0804";
        } else if (identify.contains("0FAB0202")) {
            return "BaLuKongZhiQi_0FAB0202";
        }else if (identify.equals("0FC80202")) {
            return "JiLiangKongZhiHe_0FC80202";
        }else if (identify.equals("0FC80402")) {
            return "JiLiangChaZuo_10A_0FC80402";
        }else if (identify.equals("0FC80403")) {
            return "JiLiangChaZuo_16A_0FC80403";
        }else if (identify.equals("0FAA0501")) {
            return "BaLiuChaZuo_0FAA0501";
        }else if (identify.equals("0FAA0511")) {
            return "YiDongChaZuo_0FAA0511";
        }else if (identify.equals("0FAA0B02")) {
            return "DuoCaiDeng_0FAA0B02";
        }else if (identify.equals("0FAA0D02")) {
            return "ShuangSeWen_0FAA0D02";
        }else if (identify.equals("0FAA0210")) {
            return "TouYingJia_0FAA0210";
        }else if (identify.equals("0FAA0211")) {
            return "TuiLaKaiChuangQi_0FAA0211";
        }else if (identify.equals("0FAA0212")) {
            return "PingTuiKaiChuangQi_0FAA0212";
        }else if (identify.equals("0FAA0213")) {
            return "FaMenKongZhiQi_0FAA0213";
        }else if (identify.equals("0FE60203")) {
            return "BeiJingYinYue_Fhwise_0FE60203";
        }else if (identify.equals("0FE60210")) {
            return "ZhiNengChuangLian_0FE60210";
        }else if (identify.contains("0FE60209")) {
            return "JingYinChuangLian_0FE60209";
        }else if (identify.contains("0FE60211")) {
            return "PingYiKaiChuangQi_0FE60211";
        }else if (identify.contains("0FAA0203")) {
            return "RuoDianKongZhiHe_0FAA0203";
        }else if (identify.contains("0FAA0202")) {
            return "QiangDianKongZhiHe_0FAA0202";
        }else if (identify.contains("0FAA0902")) {
            return "ShengGuangBaoJingQi_0FAA0902";
        }else if (identify.contains("0FAA8105")) {
            return "BaLiuXingRenTiGanYingMianBan_0FAA8105";
        }else if (identify.contains("0FAB0602")) {
            return "SiLuLianKongMianBan_0FAB0602";
        }else if (identify.contains("0FAA8A05")) {
            return "LiuLuChangJing_0FAA8A05";
        }else if (identify.contains("0FAA0E02")) {
            return "ZhiNengChuangLian_0FAA0E02";
        }else if (identify.contains("0FAA0D03")) {
            return "DanSeWen_0FAA0D03";
        }
        // An unknown identify gives an empty string, and getControlModel stores that as deviceType
        // unchanged.
        return "";
    }

    /**
     * 获取场景面板按键名称
     *
     * @param orderNumber
     * @return
     */
    public static String getScenePanelButtonName(String orderNumber) {
        // A null code and any code not listed below both fall back to the label for "01".
        if (orderNumber == null) {
            return "回家";
        }
        // Codes must be two-digit and zero-padded. "1" matches no case and returns the default,
        // not the label for "01".
        switch (orderNumber) {
            case "01":
                return "回家";
            case "02":
                return "离家";
            case "03":
                return "起床";
            case "04":
                return "起夜";
            case "05":
                return "睡眠";
            case "06":
                return "烹饪";
            case "07":
                return "西餐";
            case "08":
                return "中餐";
            case "09":
                return "聚餐";
            case "10":
                return "用餐";
            case "11":
                return "洗澡";
            case "12":
                return "洗漱";
            case "13":
                return "顶灯";
            case "14":
                return "灯带";
            case "15":
                return "筒灯";
            case "16":
                return "开窗帘";
            case "17":
                return "暂停";
            case "18":
                return "关窗帘";
            case "19":
                return "开纱窗";
            case "20":
                return "关纱窗";
            case "21":
                return "娱乐";
            case "22":
                return "阅读";
            case "23":
                return "休息";
            case "24":
                return "办公";
            case "25":
                return "演讲";
            case "26":
                return "电视";
            case "27":
                return "投影";
            case "28":
                return "影音";
            case "29":
                return "会客";
            case "30":
                return "全开";
            case "31":
                return "全关";
            case "32":
                return "上班";
            case "33":
                return "下班";
            default:
                return "回家";
        }
    }

    /**
     * 获取设备od值
     *
     * @param deviceTypeValue
     * @return
     */
    public static Boolean getDeviceOd(String deviceTypeValue) {
        // Returns true only for an exact 8-character identify in this list. A suffixed value such
        // as "0FAA0602_2" gives false, and a null argument throws because a switch on a null
        // String throws. The primitive result is boxed into the Boolean return type.
        boolean temp = false;
        switch (deviceTypeValue) {
            case "0FAA0502":
            case "0FAA0504":
            case "0FAA0602":
            case "0FAA0604":
            case "0FAA0702":
            case "0FAA0704":
            case "0FAA0510":
            case "0FAA0511":
            case "0FAA0804":
            case "0FAB0202":
            case "0FAB0602":
            case "0FAA8A0A":
            case "0FAA8A02":
            case "0FAA8A03":
            case "0FAA8A05":
            case "0FAA8A06":
            case "0FAA8A07":
            case "0FAA8A08":
            case "0FAA8A10":
            case "0FBE0802":
            case "0FAA8A04":
            case "0FAA0B02":
            case "0FAA0B03":
            case "0FAA0D03":
            case "0FAA0D04":
            case "0FBE0202":
            case "0FBE0203":
            case "0FBF0202":
            case "0FC80402":
            case "0FC80403":
            case "0FC80102":
            case "0FC80302":
            case "0FE60209":
            case "0FE60210":
            case "0FAA0E02":
            case "0FAA0C02":
            case "0FAA8102":
            case "0FAA8103":
            case "0FAA8106":
            case "0FAA8104":
            case "0FAA8105":
            case "0FBE0102":
            case "0FBE0402":
            case "0FBE0502":
            case "0FBE0702":
            case "0FB40102":
            case "0FBEA002":
            case "0FAA0902":
            case "0FAA0211":
            case "0FE60211":
            case "0FAA0213":
            case "0FAA0203":
            case "0FAA0202":
            case "0FE60203":
            case "0FE60206":
            case "0FAC0202":
            case "0FAC0302":
            case "0FE60207":
            case "0FE60202":
            case "0FAD0207":
            case "0FAC0502":
            case "0FAC0503":
                temp = true;
                break;
            default:
                temp = false;
                break;
        }
        return temp;
    }

    /**
     * 空调工作模式
     *
     * @param mode
     * @return
     */
    public static String getDeviceModeString(String mode) {
        String temp = "";
        // An empty mode and an unrecognised mode both give "". A null mode throws, because isEmpty
        // is called on it.
        if (mode.isEmpty()) return temp;
        switch (mode) {
            case "HEAT":
                temp = "制热";
                break;
            case "COLD":
                temp = "制冷";
                break;
            case "DEHUMIDIFICATION":
                temp = "除湿";
                break;
            case "FAN":
                temp = "新风";
                break;
        }
        return temp;
    }

    /**
     * 空调风速
     *
     * @param speed
     * @return
     */
    public static String getDeviceFanSpeedString(String speed) {
        String temp = "";
        // Same rules as the mode lookup: empty or unknown speeds give "" and null throws. Matching
        // is case-sensitive, so "low" gives "".
        if (speed.isEmpty()) return temp;
        switch (speed) {
            case "AUTO":
                temp = "自动";
                break;
            case "LOW":
                temp = "低速";
                break;
            case "MID":
                temp = "中速";
                break;
            case "HIGH":
                temp = "高速";
                break;
        }
        return temp;
    }

    /**
     * 将字符串转成float类型
     *
     * @param pvalue
     * @param defValue
     * @return
     */
    public static float convertToFloat(String pvalue, float defValue) {
        // Null or empty input returns the default without parsing. Text Float.parseFloat rejects,
        // such as "abc", also returns the default. "1e3" parses to 1000.0.
        if (TextUtils.isEmpty(pvalue))
            return defValue;
        try {
            return Float.parseFloat(pvalue);
        } catch (Exception e) {
            return defValue;
        }

    }

    /**
     * 根据接口返回值 判是什么类型设备
     *
     * @param type
     * @return
     */
    public static int getDeviceType(int type) {
        // Folds the interface's type codes into three categories: 0 gives 1, 2 gives 2, and 4, 5,
        // 6, 8 or 71 give 3. Every other code, such as 1 or 3, falls back to 1.
        int deviceType;
        switch (type) {
            case 0:
                deviceType = 1;
                break;
            case 2:
                deviceType = 2;
                break;
            case 4:
            case 5:
            case 6:
            case 8:
            case 71:
                deviceType = 3;
                break;
            default:
                deviceType = 1;
                break;
        }
        return deviceType;
    }

    /**
     * 根据接口返回值 判是什么类型设备
     *
     * @param type
     * @return
     */
    public static String getDeviceTypeString(int type) {
        // Uses the same grouping as getDeviceType(int) but returns a name, so 71 gives "infrared"
        // and an unlisted code gives "zigbee". The two case lists must be changed together to stay
        // consistent.
        String deviceType;
        switch (type) {
            case 0:
                deviceType = "zigbee";
                break;
            case 2:
                deviceType = "wifi";
                break;
            case 4:
            case 5:
            case 6:
            case 8:
            case 71:
                deviceType = "infrared";
                break;
            default:
                deviceType = "zigbee";
                break;
        }
        return deviceType;
    }
}
