/*
 * Gathers the integer command codes exchanged with the device as named constants, with no state or
 * behaviour of its own. Within a feature the codes usually sit a fixed step apart: a getter is
 * often two above its setter, and a reply code is one above the getter it answers, as with 0x0434
 * and 0x0435. The order is not uniform, so look each code up here rather than computing it from a
 * neighbour.
 */
package com.ixdevex.icam.core.common.instruct;

/**
 * Final and made only of static int fields, so callers read the codes directly; every value fits
 * in 16 bits, the largest being 0x90A8.
 */
public final class TciCmd {
    /**
     * Set and get form a pair two apart: 0x0348 plus 2 gives 0x034A.
     */
    public static final int TCI_CMD_SET_SHOW_BOX = 0x0348;
    public static final int TCI_CMD_GET_SHOW_BOX_REQ = 0x034A;
    public static final int TCI_CMD_SET_AI = 0x032C;
    public static final int TCI_CMD_GET_AI = 0x032E;
    public static final int TCI_CMD_SET_MAX_AWAKE_TIME = 0x042A; //set time
    public static final int TCI_CMD_GET_MAX_AWAKE_TIME = 0x042C; //get time
    public static final int TCI_CMD_GET_WIFI_SIGNALLEVEL = 0x0428; //get wifi signal level
    //led set
    public static final int TCI_CMD_SET_LED_STATUS = 0x0422; //set led
    public static final int TCI_CMD_GET_LED_STATUS = 0x0424; //get led
    //battery
    public static final int TCI_CMD_GET_BATTERY_STATUS = 0x0426; //get battery
    //Gsensor
    public static final int TCI_CMD_SET_GSENSOR = 0x0432;
    public static final int TCI_CMD_GET_GSENSOR = 0x0434;
    /**
     * The reply to the getter above is that getter plus one: 0x0434 + 1 = 0x0435.
     */
    public static final int TCI_CMD_GET_GSENSOR_RESP = 0x0435;
    //MIC
    public static final int TCI_CMD_SET_MIC_LEVEL_REQ = 0x043A;
    public static final int TCI_CMD_GET_MIC_LEVEL_REQ = 0x043C;
    //PIR
    public static final int TCI_CMD_SET_PIR = 0x0446;
    public static final int TCI_CMD_GET_PIR = 0x0448;
    //Parking monitoring
    public static final int TCI_CMD_SET_PARKING_MONITOR = 0x0484; //set parking monitoring
    public static final int TCI_CMD_GET_PARKING_MONITOR = 0x0486; //get parking monitoring
    /**
     * Same plus-one offset: 0x0486 + 1 = 0x0487, and below it 0x048A + 1 = 0x048B.
     */
    public static final int TCI_CMD_GET_PARKING_MONITOR_RESP = 0x0487; // parking monitoring detail info
    public static final int TCI_CMD_SET_TIMER_TASK = 0x0488; //set timer task
    public static final int TCI_CMD_GET_TIMER_TASK = 0x048A; //get timer task
    public static final int TCI_CMD_GET_TIMER_TASK_RESP = 0x048B; // timer task detail info
    public static final int TCI_CMD_SET_POWER_STRATEGY = 0x048C;
    public static final int TCI_CMD_GET_POWER_STRATEGY = 0x048E;

    /**
     * These sit below the 0x0400 block yet keep the two-step pairing, 0x0310 then 0x0312.
     */
    public static final int TCI_CMD_SETRECORD_REQ = 0x0310;
    public static final int TCI_CMD_GETRECORD_REQ = 0x0312;

    public static final int TCI_CMD_FORMATEXTSTORAGE_REQ = 0x0380;
    public static final int TCI_CMD_GET_SCREEN_DISPLAY = 0x0384;
    /**
     * The setter, 0x0382, is declared after its getter, 0x0384, though it is still two below it.
     */
    public static final int TCI_CMD_SET_SCREEN_DISPLAY = 0x0382;

    /**
     * These two lie in the 0x8000 range, apart from every other group, and have no setter here.
     */
    public static final int TCI_CMD_GET_EXTERNAL_STORAGE_RESP = 0x8030;
    public static final int TCI_CMD_LIST_RECORDDAYS = 0x800A;

    //parking monitor detect
    public static final int TCI_CMD_SET_PARKING_DET = 0x0364;
    public static final int TCI_CMD_GET_PARKING_DET = 0x0366;
    public static final int TCI_CMD_GET_PARKING_DET_RESP = 0x0367;

    /**
     * From here the codes are in the 0x9000 range; pairs still step by two, as 0x9002 and 0x9004.
     */
    public static final int TCI_CMD_SET_DETECT_STATUS = 0x9002;
    public static final int TCI_CMD_GET_DETECT_STATUS = 0x9004;
    public static final int TCI_CMD_SET_APP_ALARM = 0x9006;
    public static final int TCI_CMD_SET_APP_LCD_PIR = 0x9008;
    public static final int TCI_CMD_GET_APP_LCD_PIR = 0x900A;
    public static final int TCI_CMD_GET_APP_LCD_PIR_RESP = 0x900B;
    public static final int TCI_CMD_SET_TEASIEPET_STATUS = 0x9028;
    public static final int TCI_CMD_SET_LASERLIGHT_STATUS = 0x9024;
    public static final int TCI_CMD_GET_LASERLIGHT_STATUS = 0x9026;
    /**
     * The getter is declared first, but the setter is two below it, 0x902A for 0x902C; event gap
     * and low power follow the same layout.
     */
    public static final int TCI_CMD_GET_AOV_SNAPTIME = 0x902C;
    public static final int TCI_CMD_SET_AOV_SNAPTIME = 0x902A;
    public static final int TCI_CMD_GET_AOV_EVENTGAP = 0x9034;
    public static final int TCI_CMD_SET_AOV_EVENTGAP = 0x9032;
    public static final int TCI_CMD_GET_AOV_AUTOTOLOWPOWER = 0x9030;
    public static final int TCI_CMD_SET_AOV_AUTOTOLOWPOWER = 0x902E;
    public static final int TCI_CMD_SET_APP_WATER_ALARM = 0x9036;
    public static final int TCI_CMD_GET_APP_WATER_ALARM = 0x9038;
    public static final int TCI_CMD_SET_APP_WATER_QUALITY_ALARM = 0x9042;
    public static final int TCI_CMD_GET_APP_WATER_QUALITY_ALARM = 0x9044;
    public static final int TCI_CMD_GET_APP_WATER_QUALITY_STATUS = 0x9046;
    public static final int TCI_CMD_SET_APP_WATER_QUALITY_THRESHOLD = 0x9048;
    public static final int TCI_CMD_GET_APP_WATER_QUALITY_THRESHOLD = 0x904A;
    /**
     * The lowercase hex digit does not change the value: 0x904c equals 0x904C.
     */
    public static final int TCI_CMD_GET_APP_WATER_TEMPERATURE_STATUS = 0x904c;
    public static final int TCI_CMD_GET_APP_WATER_ALL_INFORMATION = 0x904E;
    public static final int TCI_CMD_SET_APP_SIM_SWITCH_ID_STATUS = 0x9052;
    /**
     * Here the setter, 0x9052, is two above its getter, 0x9050, the reverse of the usual order.
     */
    public static final int TCI_CMD_GET_APP_SIM_SWITCH_ID_STATUS = 0x9050;
    public static final int TCI_CMD_GET_APP_WATER_STATUS  = 0x9040;

    public static final int TCI_CMD_APP_AP4G_CONNECT  = 0x9060;

    //WIFI-hotspot
    public static final int TCI_CMD_GET_WIFI_HOTSPOT_PASSWORD = 0x9056;
    public static final int TCI_CMD_SET_WIFI_HOTSPOT_PASSWORD = 0x9054;

    //Garden light related
    public static final int TCI_CMD_SET_GARDEN_TIME_LIGHT_SETTINGS   = 0x9068;
    /**
     * Garden light getters sit two below their setters: 0x9066 for 0x9068 and 0x906A for 0x906C.
     */
    public static final int TCI_CMD_GET_GARDEN_TIME_LIGHT_SETTINGS = 0x9066;
    public static final int TCI_CMD_SET_GARDEN_OPEN_LIGHT_SETTINGS   = 0x906C;
    public static final int TCI_CMD_GET_GARDEN_OPEN_LIGHT_SETTINGS   = 0x906A;
    public static final int TCI_CMD_SET_ALARM_LIGHT_SETTINGS = 0x9094;
    public static final int TCI_CMD_GET_ALARM_LIGHT_SETTINGS = 0x9092;

    public static final int TCI_CMD_SET_CAMERAGUN_COORDINATION_SETTINGS = 0x9076;
    /**
     * Both the set and the get of this setting have reply codes, each one above its request:
     * 0x9076 to 0x9077 and 0x9074 to 0x9075.
     */
    public static final int TCI_CMD_SET_CAMERAGUN_COORDINATION_SETTINGS_RESP = 0x9077;

    public static final int TCI_CMD_GET_CAMERAGUN_COORDINATION_SETTINGS = 0x9074;
    public static final int TCI_CMD_GET_CAMERAGUN_COORDINATION_SETTINGS_RESP = 0x9075;

    public static final int TCI_CMD_GET_GARDEN_LIGHT_SETTINGS_NEW = 0x9070;
    public static final int TCI_CMD_SET_GARDEN_LIGHT_SETTINGS_NEW = 0x9072;

    public static final int TCI_CMD_SET_SD_REC_CHN = 0x9078;

    //Vehicle detection related
    public static final int TCI_CMD_SET_VEHICLE_DETECT_SETTINGS_AOV  = 0x9079;
    public static final int TCI_CMD_GET_VEHICLE_DETECT_SETTINGS_AOV = 0x9077;

    //人体检测
    public static final int TCI_CMD_SET_HUMAN_DETECT = 0x9098;


    /**
     * Each detection group from here has a getter, a RET code one above it and a setter two above
     * the getter: 0x9096, 0x9097, 0x9098.
     */
    public static final int TCI_CMD_GET_HUMAN_DETECT = 0x9096;
    public static final int TCI_CMD_GET_HUMAN_DETECT_RET = 0x9097;
    //运动检测
    public static final int TCI_CMD_SET_MOTION_DETECT = 0x909C;
    public static final int TCI_CMD_GET_MOTION_DETECT = 0x909A;
    public static final int TCI_CMD_GET_MOTION_DETECT_RET = 0x909B;

    public static final int TCI_CMD_SET_VEHICLE_DETECT = 0x90A4;
    //车辆检测
    public static final int TCI_CMD_GET_VEHICLE_DETECT = 0x90A2;
    public static final int TCI_CMD_GET_VEHICLE_DETECT_RET = 0x90A3;

    //声音检测
    public static final int TCI_CMD_SET_SOUND_DETECT = 0x90A0;
    public static final int TCI_CMD_GET_SOUND_DETECT = 0x909E;
    public static final int TCI_CMD_GET_SOUND_DETECT_RET = 0x909F;

    //宠物检测
    public static final int TCI_CMD_SET_PET_DETECT = 0x90A8;
    public static final int TCI_CMD_GET_PET_DETECT = 0x90A6;
    public static final int TCI_CMD_GET_PET_DETECT_RET = 0x90A7;

    /**
     * The battery variant breaks the two-step pairing: the getter is 0x9088, its reply 0x9089, and
     * the setter 0x9090, eight above the getter.
     */
    public static final int TCI_CMD_GET_VEHICLE_DETECT_SETTINGS_BATTERY_AOV = 0x9088;
    public static final int TCI_CMD_GET_VEHICLE_DETECT_SETTINGS_BATTERY_AOV_RESP = 0x9089;
    public static final int TCI_CMD_SET_VEHICLE_DETECT_SETTINGS_BATTERY_AOV = 0x9090;

    /**
     * Reply to the alarm light getter 0x9092, declared away from its pair.
     */
    public static final int TCI_CMD_GET_ALARM_LIGHT_SETTINGS_RET = 0x9093;

}
