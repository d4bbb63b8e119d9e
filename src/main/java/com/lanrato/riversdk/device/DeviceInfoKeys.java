/*
 * Holds the key names under which fields travel in the device information report, in three groups:
 * environment flags and ids, integrity and install data, and hardware, display and locale details.
 * Each value equals a literal key that DeviceInfoReporter puts into its request map. That class
 * writes the strings directly rather than reading these constants, so changing a value here does
 * not change what that class sends, and both places must be edited together.
 */
package com.lanrato.riversdk.device;

/**
 * 设备信息 各个字段名常量
 *
 */
public class DeviceInfoKeys {

    /**
     * These are environment flags and ids. The emulator, debug, USB and root checks are sent as
     * String.valueOf of a boolean, that is "true" or "false".
     */
    public static final String CARRIER = "carrier";                   //运营商
    public static final String ATT = "att";                           //ATT
    public static final String WIFI = "wifi";                         //wifi信息
    public static final String IS_EMULATOR = "isEmulator";            //是否模拟器
    public static final String DEBUG_MODE = "debugMode";              //开发者模式
    public static final String CONNECT_USB = "connectUsb";            //是否连接USB调试
    public static final String IS_ROOT = "isRoot";                    //是否ROOT
    public static final String INSTALL_UNIQUE_ID = "installUniqueID"; //install id
    public static final String DEVICE_UNIQUE_ID = "deviceUniqueID";   //激活设备唯一id

    /**
     * deviceLegality, packageIntegrity and appOwner are also the names read back from the data
     * object of a successful report response and forwarded as a tracking event. nonce and
     * integrityToken form a pair, because the token is requested against that very nonce.
     */
    public static final String DEVICE_LEGALITY = "deviceLegality";    //是否是合法设备
    public static final String NONCE = "nonce";                              //	nonce
    public static final String INTEGRITY_TOKEN = "integrityToken";                    //	token
    public static final String VERSION_NUM = "versionNum";
    public static final String INSTALL_SOURCE = "installSource";      //游戏安装源
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";//	请求包名完整性
    public static final String APP_OWNER = "appOwner";
    public static final String INSTALL_TIME = "installTime";          //游戏安装时间
    public static final String FIREBASE_INSTANCE_ID = "firebaseInstanceId";//	firebaseInstanceId

    /**
     * These are hardware, display and locale fields, all sent as text. Numeric ones such as cpuNum
     * and dpi go through String.valueOf, and refreshRate is truncated to int first.
     */
    public static final String PHONE_BRAND = "phoneBrand";                  //品牌
    public static final String PHONE_MODEL = "phoneModel";                  //型号
    public static final String PHONE_TABLET = "phoneTablet";                //机型
    public static final String CPU_NAME = "cpuName";                        //CPU名称
    public static final String CPU_NUM = "cpuNum";                          //CPU个数
    public static final String CPU_ARCHITECTURE = "cpuArchitecture";        //CPU架构
    public static final String MEMORY = "memory";                           //系统内存
    public static final String STORAGE = "storage";                         //内存空间
    public static final String AVAILABLE_STORAGE = "availableStorage";      //可用内存
    public static final String BATTERY = "battery";                         //电池容量
    public static final String GRAPHICS_CARD = "graphicsCard";              //显卡名称
    public static final String OPEN_GL = "openGL";                          //OpenGL版本
    public static final String REFRESH_RATE = "refreshRate";                //设备刷新率
    public static final String SCREEN_SIZE = "screenSize";                  //设备分辨率
    public static final String RATIO = "ratio";                             //屏幕大小
    public static final String DPI = "dpi";                                 //DPI
    public static final String WEBVIEW = "webview";                         //webview
    public static final String GMS = "gms";                                 //谷歌服务版本
    public static final String SYSTEM_VERSION = "systemVersion";            //系统版本
    public static final String DEVICE_SENSOR = "deviceSensor";              //设备传感器
    public static final String DRM_ID = "drmID";                            //DRMID
    public static final String USER_AGENT = "userAgent";                    //userAgent
    public static final String LANGUAGE = "language";                       //语言
    public static final String AREA = "area";                               //地区
    public static final String TIME_ZONE = "timeZone";                      //时区
    public static final String OPERATOR = "operator";                       //手机运营商
}
