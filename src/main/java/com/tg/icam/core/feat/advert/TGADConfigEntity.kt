package com.tg.icam.core.feat.advert

import com.google.gson.annotations.SerializedName

/**
 * The server's advert configuration: the global switch (0 off), the backup-advert switch (1 on)
 * and the advert platforms with their placements.
 */
data class TGADConfigEntity(
    @SerializedName("global_ad_switch") var globalAdSwitch: Int? = 0,
    @SerializedName("backup_ad_switch") var backupAdSwitch: Int? = null,
    @SerializedName("platforms") var list: MutableList<AdPlatform>? = mutableListOf()
) : TGProguardKeep
