package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

/**
 * The server's advert configuration: the global switch (0 off), the backup-advert switch (1 on)
 * and the advert platforms with their placements. A fresh entity (the config reset at logout) has
 * the global switch off, as AdGlobalConfig.getAdSwitch reads it as set.
 */
data class TGADConfigEntity(
    @SerializedName("global_ad_switch") var globalAdSwitch: Int? = 0,
    @SerializedName("backup_ad_switch") var backupAdSwitch: Int? = null,
    @SerializedName("platforms") var list: MutableList<AdPlatform>? = mutableListOf()
) : TGProguardKeep
