package com.ixdevex.icam.feat.device_setting.batterymanage

import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode

/**
 * 工作模式默认数据
 */
data class WorkModeUiState(
    val workMode: WorkMode, //模式
    val title: String = "", //标题
    val tag: String = "",  //标签
    val tagBgColor: Int = 0, // 标签背景色
    val description: String = "", //描述
    val needAlertUser: Boolean = false, //是否需要提示用户
    val isChecked: Boolean = false, //是否选中
    val dialogTitle: String = "", //弹窗标题
    val dialogMessage: String = "", //弹窗内容
    val showNotPromptButton: Boolean = false,//是否显示"不再提示"按钮
)
