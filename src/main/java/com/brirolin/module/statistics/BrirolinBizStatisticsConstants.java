package com.brirolin.module.statistics;

/**
 * Names of the business events the app reports (the name is the event id).
 */
public class BrirolinBizStatisticsConstants {
    public static final String App_Log_Dir_Size_KB = "App_Log_Dir_Size_KB";
    public static final String Message_Detail_Cloud_Service_Ad_Click_Count = "Message_Detail_Cloud_Service_Ad_Click_Count";
    public static final String Message_Detail_Cloud_Service_Ad_View_Count = "Message_Detail_Cloud_Service_Ad_View_Count";
    public static final String Message_List_No_Event_Super_AI_AD_Click = "Message_List_No_Event_Super_AI_AD_Click";
    public static final String Message_List_No_Event_Super_AI_AD_Exposure = "Message_List_No_Event_Super_AI_AD_Exposure";
    public static final String Super_AI_Page_Pay_Click_Count = "Super_AI_Page_Pay_Click_Count";
    public static final String Super_AI_Page_View_Count = "Super_AI_Page_View_Count";
}
