package app.convert

import app.core.Converter
import model.AppStatus
import model.BatteryInfo
import model.CdmaCell
import model.ConnectionInfo
import model.DataTraffic
import model.DeviceInfo
import model.DhcpInfo2
import model.DisplayNetwork
import model.EsimInfo
import model.GsmCell
import model.LatencyInfo
import model.LocationCoreResult
import model.LocationEnabled
import model.LteCell
import model.LteSignal
import model.MobileSettings
import model.NetworkCapabilities2
import model.Permissions
import model.PhysicalChannel
import model.PublicIpInfo
import model.ScreenState
import model.ServiceState
import model.SignalStrength
import model.SimInfo
import model.StorageInfo
import model.SubscriptionInfo
import model.TelephonyInfo
import model.TestEventPayloads
import model.WcdmaCell
import model.WifiInfo2
import text.StringFormat
import util.MapUtils

/** Converts collected measurement objects into column maps; [kind] selects the input type. */
class TelemetryMapper(@JvmField val kind: Int) : Converter<Any?> {
    /**
     * Dispatches only on kind: 0 casts the input to DeviceInfo, 1 to LatencyInfo, and every other
     * value, negative ones included, to TestEventPayloads.ResultEventPayload. A kind that doesn't
     * match the real input type throws ClassCastException here rather than returning null or an
     * empty map. Each call builds and returns a new HashMap, so callers never share a map between
     * calls.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convert(input: Any?): Any? = when (kind) {
        0 -> {
            val input = input as DeviceInfo
            HashMap<String, Any?>().apply {
                // These first header fields use put, so their keys are present even when the value
                // is null. From the MobileSettings section on, putIfNotNull is used instead, so a
                // null value leaves the key out. A consumer must treat a missing key and a null
                // value as two different cases depending on the column.
                put("_id", input.id)
                put("TIME", input.time)
                put("NAME", input.name)
                put("ANDROID_SDK", input.androidSdk)
                MapUtils.putIfNotNull(this, "ANDROID_VRS", input.androidVrs)
                put("APP_VRS_CODE", input.appVrsCode)
                // CLIENT_VRS_CODE is filled from appVrsCode, not from a field of its own, so it
                // always equals APP_VRS_CODE in this map.
                put("CLIENT_VRS_CODE", input.appVrsCode)
                put("APP_VRS_CODE", input.appVrsCode)
                put("DC_VRS_CODE", input.dcVrsCode)
                put("DB_VRS_CODE", input.dbVrsCode)
                put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
                put("REPORT_CONFIG_ID", input.reportConfigId)
                put("CONFIG_HASH", input.configHash)
                put("COHORT_ID", input.cohortId)
                put("NETWORK_CONNECTION_TYPE", input.networkConnectionType)
                MapUtils.putIfNotNull(this, "CELLS_INFO", input.cellsInfo)

                // MobileSettings
                val ms = input.mobileSettings
                // Nullable Booleans become 1 or 0 here, and null stays null, so putIfNotNull drops
                // the key. That keeps "unknown" (no key) apart from "false" (0); a plain if (b ==
                // true) 1 else 0 would turn unknown into 0. The same pattern applies to every
                // Boolean column in this file.
                MapUtils.putIfNotNull(this, "DATA_ENABLED", ms?.dataEnabled?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "PREFERRED_NETWORK_MODE", ms?.preferredNetworkMode)
                MapUtils.putIfNotNull(
                    this,
                    "ADAPTIVE_CONNECTIVITY_ENABLED",
                    ms?.adaptiveConnectivityEnabled?.let { b -> if (b) 1 else 0 },
                )
                MapUtils.putIfNotNull(this, "IS_AIRPLANE_MODE_ON", ms?.isAirplaneModeOn?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "IS_TETHERING", ms?.isTethering?.let { b -> if (b) 1 else 0 })

                // ServiceState
                val ss = input.serviceState
                MapUtils.putIfNotNull(this, "SS_IS_MANUAL", ss?.isManual?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLng)
                MapUtils.putIfNotNull(this, "SS_OPERATOR_NUM", ss?.operatorNum)
                MapUtils.putIfNotNull(this, "SS_ROAMING", ss?.roaming?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SS_STATE", ss?.state)
                MapUtils.putIfNotNull(
                    this,
                    "SS_IS_USING_CARRIER_AGGREGATION",
                    ss?.isUsingCarrierAggregation?.let { b -> if (b) 1 else 0 },
                )
                MapUtils.putIfNotNull(this, "SS_STRING_VALUE", ss?.stringValue)
                MapUtils.putIfNotNull(this, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)
                MapUtils.putIfNotNull(this, "SS_UPDATE_TIME", ss?.updateTime)
                MapUtils.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)

                // Permissions
                val pm = input.permissions
                // Permission values are passed through unchanged, without 0/1 conversion.
                MapUtils.putIfNotNull(this, "PM_READ_PHONE_STATE", pm?.readPhoneState)
                MapUtils.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", pm?.accessFineLocation)
                MapUtils.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", pm?.accessCoarseLocation)
                MapUtils.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", pm?.accessBackgroundLocation)

                // LocationCoreResult — only include if has data
                val loc = input.location
                // The location columns are written only when hasLocation() is true. A non-null
                // location without a fix adds none of the ALTITUDE, LATITUDE, LONGITUDE or LOC_*
                // keys, even if some of its fields are set.
                if (loc != null && loc.hasLocation()) {
                    MapUtils.putIfNotNull(this, "ALTITUDE", loc.altitude)
                    MapUtils.putIfNotNull(this, "LATITUDE", loc.latitude)
                    MapUtils.putIfNotNull(this, "LONGITUDE", loc.longitude)
                    MapUtils.putIfNotNull(this, "LOC_ACCURACY", loc.accuracy)
                    MapUtils.putIfNotNull(this, "LOC_AGE", loc.age)
                    MapUtils.putIfNotNull(this, "LOC_MOCKING_ENABLED", loc.mockingEnabled?.let { b -> if (b) 1 else 0 })
                    MapUtils.putIfNotNull(this, "LOC_SPEED", loc.speed)
                    MapUtils.putIfNotNull(this, "LOC_TIME", loc.time)
                    MapUtils.putIfNotNull(this, "LOC_PROVIDER", loc.provider)
                }

                val le = input.locationEnabled
                // LOC_ENABLED is independent of the hasLocation() check above, so it can appear
                // without any coordinates. A null enabled value still omits the key.
                if (le != null) {
                    MapUtils.putIfNotNull(this, "LOC_ENABLED", le.enabled?.let { b -> if (b) 1 else 0 })
                }

                // SubscriptionInfo
                val si = input.subscriptionInfo
                MapUtils.putIfNotNull(this, "SB_ACTIVE_COUNT", si?.activeCount)
                MapUtils.putIfNotNull(this, "SB_CARRIER_NAME", si?.carrierName)
                // Unlike the SB_IS_* flags below, SB_DATA_ROAMING is passed through without 0/1
                // conversion.
                MapUtils.putIfNotNull(this, "SB_DATA_ROAMING", si?.dataRoaming)
                MapUtils.putIfNotNull(this, "SB_DISPLAY_NAME", si?.displayName)
                MapUtils.putIfNotNull(this, "SB_ID", si?.id)
                MapUtils.putIfNotNull(this, "SB_IS_DATA_SIM", si?.isDataSim?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SB_IS_DEFAULT_SIM", si?.isDefaultSim?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SB_IS_SMS_SIM", si?.isSmsSim?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SB_IS_VOICE_SIM", si?.isVoiceSim?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SB_MCCMNC_LIST", si?.mccmncList)
                MapUtils.putIfNotNull(this, "SB_NETWORK_ID", si?.networkId)
                MapUtils.putIfNotNull(this, "SB_SLOT_INDEX", si?.slotIndex)
                MapUtils.putIfNotNull(this, "SB_CARD_ID", si?.cardId)
                MapUtils.putIfNotNull(this, "SB_IS_EMBEDDED", si?.isEmbedded?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SB_ACTIVE_DATA_ID", si?.activeDataId)

                // TelephonyInfo
                val ti = input.telephonyInfo
                MapUtils.putIfNotNull(this, "CALL_STATE", ti?.callState)
                MapUtils.putIfNotNull(this, "DATA_ACTIVITY", ti?.dataActivity)
                MapUtils.putIfNotNull(this, "DATA_STATE", ti?.dataState)
                MapUtils.putIfNotNull(this, "IS_NETWORK_ROAMING", ti?.isNetworkRoaming?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", ti?.capabilitySlicingSupported?.let { b -> if (b) 1 else 0 })
                // NETWORK_ID and NETWORK_NAME keep their own keys, separate from the SB_NETWORK_ID
                // and SIM_CARRIER_NAME values of the other sections.
                MapUtils.putIfNotNull(this, "NETWORK_ID", ti?.networkId)
                MapUtils.putIfNotNull(this, "NETWORK_ID_SIM", ti?.networkIdSim)
                MapUtils.putIfNotNull(this, "NETWORK_NAME", ti?.networkName)
                MapUtils.putIfNotNull(this, "NETWORK_NAME_SIM", ti?.networkNameSim)
                MapUtils.putIfNotNull(this, "NETWORK_TYPE_INT", ti?.networkTypeInt)
                MapUtils.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", ti?.voiceNetworkTypeInt)
                MapUtils.putIfNotNull(this, "ACTIVE_MODEM_COUNT", ti?.activeModemCount)
                MapUtils.putIfNotNull(this, "SUPPORTED_MODEM_COUNT", ti?.supportedModemCount)
                MapUtils.putIfNotNull(this, "IS_DATA_CAPABLE", ti?.isDataCapable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "IS_DATA_CONNECTION_ALLOWED", ti?.isDataConnectionAllowed?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "DATA_DISABLED_REASONS", ti?.dataDisabledReasons)
                MapUtils.putIfNotNull(this, "EQUIVALENT_HOME_PLMNS", ti?.equivalentHomePlmns)
                MapUtils.putIfNotNull(this, "IS_ACTIVE_NETWORK_METERED", ti?.isActiveNetworkMetered?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "RESTRICT_BACKGROUND_STATUS", ti?.restrictBackgroundStatus)
                MapUtils.putIfNotNull(this, "DNS_SERVERS", ti?.dnsServers)

                // AppStatus
                val app = input.appStatus
                MapUtils.putIfNotNull(this, "IS_APP_INACTIVE", app?.isAppInactive?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "FOREGROUND_APP_PROCESS", app?.foregroundAppProcess?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "IS_DEVICE_IDLE", app?.isDeviceIdle?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "IS_POWER_SAVE_MODE", app?.isPowerSaveMode?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "APP_STANDBY_BUCKET", app?.appStandbyBucket)
                MapUtils.putIfNotNull(
                    this,
                    "IS_IGNORING_BATTERY_OPTIMIZATIONS",
                    app?.isIgnoringBatteryOptimizations?.let { b -> if (b) 1 else 0 },
                )

                // EXPERIMENTAL is passed through as one value, not spread into columns of its own.
                MapUtils.putIfNotNull(this, "EXPERIMENTAL", input.experimental)

                // WifiInfo2
                val wi = input.wifiInfo
                MapUtils.putIfNotNull(this, "WF_BSSID", wi?.bssid)
                MapUtils.putIfNotNull(this, "WF_FREQ", wi?.freq)
                MapUtils.putIfNotNull(this, "WF_SSID", wi?.ssid)
                MapUtils.putIfNotNull(this, "WF_HIDDEN_SSID", wi?.hiddenSsid?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_LINK_SPD", wi?.linkSpeed)
                MapUtils.putIfNotNull(this, "WF_RSSI", wi?.rssi)
                MapUtils.putIfNotNull(this, "WF_IP", wi?.ip)
                MapUtils.putIfNotNull(this, "WF_SUPPLICANT_STATE", wi?.supplicantState)
                MapUtils.putIfNotNull(this, "WF_CAPABILITIES", wi?.capabilities)
                MapUtils.putIfNotNull(this, "WF_CENTER_FQ_0", wi?.centerFq0)
                MapUtils.putIfNotNull(this, "WF_CENTER_FQ_1", wi?.centerFq1)
                MapUtils.putIfNotNull(this, "WF_CHANNEL_WD", wi?.channelWd)
                MapUtils.putIfNotNull(this, "WF_FQ", wi?.fq)
                MapUtils.putIfNotNull(this, "WF_80211MC", wi?.is80211mc?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_PASSPOINT", wi?.passpoint?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_LEVEL", wi?.level)
                MapUtils.putIfNotNull(this, "WF_OPERATOR_NAME", wi?.operatorName)
                MapUtils.putIfNotNull(this, "WF_VENUE_NAME", wi?.venueName)
                MapUtils.putIfNotNull(this, "WF_SCAN_AGE", wi?.scanAge)
                MapUtils.putIfNotNull(this, "WIFI_ON", wi?.wifiOn?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_STANDARD", wi?.standard)
                MapUtils.putIfNotNull(this, "WF_SUBSCRIPTION_ID", wi?.subscriptionId)
                MapUtils.putIfNotNull(this, "WF_TX_LINK_SPEED_MBPS", wi?.txLinkSpeedMbps)
                MapUtils.putIfNotNull(this, "WF_RX_LINK_SPEED_MBPS", wi?.rxLinkSpeedMbps)
                MapUtils.putIfNotNull(this, "WF_PROVISIONER_CARRIER_NAME", wi?.provisionerCarrierName)
                MapUtils.putIfNotNull(this, "WF_CURRENT_SECURITY_TYPE", wi?.currentSecurityType)
                MapUtils.putIfNotNull(this, "WF_INFO_STRING", wi?.infoString)

                // DhcpInfo2
                val dhcp = input.dhcpInfo
                MapUtils.putIfNotNull(this, "DHCP_DNS1", dhcp?.dns1)
                MapUtils.putIfNotNull(this, "DHCP_DNS2", dhcp?.dns2)
                MapUtils.putIfNotNull(this, "DHCP_GATEWAY", dhcp?.gateway)
                MapUtils.putIfNotNull(this, "DHCP_IP", dhcp?.ip)
                MapUtils.putIfNotNull(this, "DHCP_LEASE_DUR", dhcp?.leaseDur)
                MapUtils.putIfNotNull(this, "DHCP_NETMASK", dhcp?.netmask)
                MapUtils.putIfNotNull(this, "DHCP_SERVER_ADDR", dhcp?.serverAddr)

                // NetworkCapabilities2
                val nc = input.networkCapabilities
                MapUtils.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", nc?.isCaptivePortal?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", nc?.isCbsAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", nc?.isDunAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", nc?.isEimsAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", nc?.isForegroundApps?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", nc?.isFotaAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_IA_AVAILABLE", nc?.isIaAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", nc?.isImsAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", nc?.isInternetAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", nc?.isMmsAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", nc?.isRcsAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", nc?.isSuplAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", nc?.isWifiP2pAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", nc?.isXcapAvailable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_CONGESTED", nc?.isNotCongested?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_METERED", nc?.isNotMetered?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_RESTRICTED", nc?.isNotRestricted?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_ROAMING", nc?.isNotRoaming?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_SUSPENDED", nc?.isNotSuspended?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_NOT_VPN", nc?.isNotVpn?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRUSTED", nc?.isTrusted?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_VALIDATED", nc?.isValidated?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_BLUETOOTH", nc?.isTransportBluetooth?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_CELLULAR", nc?.isTransportCellular?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_ETHERNET", nc?.isTransportEthernet?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_LOWPAN", nc?.isTransportLowpan?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_VPN", nc?.isTransportVpn?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI", nc?.isTransportWifi?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI_AWARE", nc?.isTransportWifiAware?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.upstreamBandwidthKbps)
                MapUtils.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.downstreamBandwidthKbps)
                MapUtils.putIfNotNull(this, "NC_IS_NETWORK_ENTERPRISE", nc?.isNetworkEnterprise?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_CONNECTED_TO_HEAD_UNIT", nc?.isConnectedToHeadUnit?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_CAPABILITIES", nc?.capabilities)

                // BatteryInfo
                val bt = input.batteryInfo
                // BT_LEVEL and BT_SCALE are stored as separate raw values; no percentage is
                // computed here. A reader needs both to get a fraction, for example 45 and 100
                // give 0.45.
                MapUtils.putIfNotNull(this, "BT_LEVEL", bt?.level)
                MapUtils.putIfNotNull(this, "BT_SCALE", bt?.scale)
                MapUtils.putIfNotNull(this, "BT_HEALTH", bt?.health)
                MapUtils.putIfNotNull(this, "BT_PLUGGED", bt?.plugged)
                MapUtils.putIfNotNull(this, "BT_STATUS", bt?.status)
                MapUtils.putIfNotNull(this, "BT_TECH", bt?.technology)
                MapUtils.putIfNotNull(this, "BT_TEMP", bt?.temperature)
                MapUtils.putIfNotNull(this, "BT_VOLT", bt?.voltage)
                MapUtils.putIfNotNull(this, "BT_PRESENT", bt?.present?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "BT_CURRENT_AVERAGE", bt?.currentAverage)
                MapUtils.putIfNotNull(this, "BT_CURRENT_NOW", bt?.currentNow)
                MapUtils.putIfNotNull(this, "BT_CHARGE_COUNTER", bt?.chargeCounter)
                MapUtils.putIfNotNull(this, "BT_ENERGY_COUNTER", bt?.energyCounter)

                // GsmCell
                val gsm = input.gsmCell
                MapUtils.putIfNotNull(this, "GSM_CID", gsm?.cid)
                MapUtils.putIfNotNull(this, "GSM_LAC", gsm?.lac)
                MapUtils.putIfNotNull(this, "GSM_MCC", gsm?.mcc)
                MapUtils.putIfNotNull(this, "GSM_MNC", gsm?.mnc)
                MapUtils.putIfNotNull(this, "GSM_ARFCN", gsm?.arfcn)
                MapUtils.putIfNotNull(this, "GSM_BSIC", gsm?.bsic)
                MapUtils.putIfNotNull(this, "CS_GSM_ASU", gsm?.csGsmAsu)
                MapUtils.putIfNotNull(this, "CS_GSM_DBM", gsm?.csGsmDbm)
                MapUtils.putIfNotNull(this, "CS_GSM_LEVEL", gsm?.csGsmLevel)

                // LteCell
                val lte = input.lteCell
                MapUtils.putIfNotNull(this, "LTE_CI", lte?.ci)
                MapUtils.putIfNotNull(this, "LTE_PCI", lte?.pci)
                MapUtils.putIfNotNull(this, "LTE_TAC", lte?.tac)
                MapUtils.putIfNotNull(this, "LTE_MCC", lte?.mcc)
                MapUtils.putIfNotNull(this, "LTE_MNC", lte?.mnc)
                MapUtils.putIfNotNull(this, "LTE_EARFCN", lte?.earfcn)
                // The CS_LTE_* cell signal columns are separate from the LTE_RSRP, LTE_RSRQ,
                // LTE_RSSNR and LTE_CQI columns written by putLteSignal. Both sets can be present
                // in the same map.
                MapUtils.putIfNotNull(this, "CS_LTE_ASU", lte?.csLteAsu)
                MapUtils.putIfNotNull(this, "CS_LTE_RSRQ", lte?.csLteRsrq)
                MapUtils.putIfNotNull(this, "CS_LTE_RSSNR", lte?.csLteRssnr)
                MapUtils.putIfNotNull(this, "CS_LTE_DBM", lte?.csLteDbm)
                MapUtils.putIfNotNull(this, "CS_LTE_LEVEL", lte?.csLteLevel)
                MapUtils.putIfNotNull(this, "CS_LTE_TIMING_ADVANCE", lte?.csLteTimingAdvance)
                MapUtils.putIfNotNull(this, "LTE_CI_CONNECTION_STATUS", lte?.lteCiConnectionStatus)

                // CdmaCell
                putCdmaInfo(input.cdmaCell, this)

                // WcdmaCell
                putWcdmaInfo(input.wcdmaCell, this)

                // SimInfo
                putSimInfo(input.simInfo, this)

                // LteSignal
                putLteSignal(input.lteSignal, this)

                // ScreenState
                putScreenState(input.screenState, this)

                // EsimInfo
                putEsimInfo(input.esimInfo, this)

                // SignalStrength
                putSignalStrength(input.signalStrength, this)

                // DisplayNetwork
                putDisplayNetwork(input.displayNetwork, this)

                // PublicIpInfo
                putPublicIp(input.publicIpInfo, this)

                // DataTraffic
                putDataTraffic(input.dataTraffic, this)

                // PhysicalChannel
                putPhysicalChannel(input.physicalChannel, this)

                // No two sections of this branch write the same key; APP_VRS_CODE is written
                // twice, both times with the same value. The order of the sections and helper
                // calls therefore does not change the result.
                MapUtils.putIfNotNull(this, "ELAPSED_REAL_TIME", input.elapsedRealTime)
                MapUtils.putIfNotNull(this, "AUDIO_MODE", input.audioMode)

                // ConnectionInfo
                putConnectionInfo(input.connectionInfo, this)

                // StorageInfo
                putDeviceStorage(input.storageInfo, this)
            }
        }
        // Only the two summary fields and the per-target fields are mapped. Every key goes through
        // putIfNotNull, so nulls are omitted.
        1 -> {
            val input = input as LatencyInfo
            HashMap<String, Any?>().apply {
                MapUtils.putIfNotNull(this, "SP_LAT_UNRELIABLE", input.latUnreliable)
                MapUtils.putIfNotNull(this, "SP_LAT_EVENTS", input.latEvents)

                // Targets
                for ((i, t) in input.targets.withIndex()) {
                    // One group of keys per target, numbered by its zero-based position in
                    // targets. Reordering or filtering the list changes which number each target
                    // gets. An empty list adds no SP_HTTP_LAT_ keys; only the two SP_LAT_ summary
                    // keys can appear.
                    MapUtils.putIfNotNull(this, latencyKey(i, "_NAME"), t.name)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_URL"), t.url)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_MEAN"), t.mean)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_MEDIAN"), t.median)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_SUCC"), t.success)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_MAX"), t.max)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_MIN"), t.min)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_FULL"), t.full)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_NR"), t.nr)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_IP"), t.ip)
                    MapUtils.putIfNotNull(this, latencyKey(i, "_HOST"), t.host)
                }
            }
        }
        else -> {
            // This branch also catches any unexpected kind value, so a wrong kind surfaces as a
            // ClassCastException on this cast.
            val input = input as TestEventPayloads.ResultEventPayload
            HashMap<String, Any?>().apply {
                // Every VT_ key is written with put, so all 35 keys are always present and a null
                // field appears as a null value, not as a missing key. This differs from the
                // DeviceInfo and LatencyInfo branches.
                put("VT_INITIALISATION_TIME", input.initializationTime)
                put("VT_TIME_TO_FIRST_FRAME", input.timeToFirstFrame)
                put("VT_BUFFERING_TIME", input.bufferingTime)
                put("VT_BUFFERING_COUNTER", input.bufferingCounter)
                put("VT_SEEKING_TIME", input.seekingTime)
                put("VT_SEEKING_COUNTER", input.seekingCounter)
                put("VT_EVENTS", input.events)
                put("VT_TRAFFIC", input.traffic)
                put("VT_PLATFORM_TESTED", input.platformTested)
                put("VT_INTERFACE_USED", input.interfaceUsed)
                put("VT_RESOURCE_USED", input.resourceUsed)
                put("VT_RESOURCE_DURATION", input.resourceDuration)
                // networkChanged and qualityChanged are used directly as conditions, so they are
                // non-null Booleans and these two columns are always 0 or 1, never null.
                put("VT_NETWORK_CHANGED", if (input.networkChanged) 1 else 0)
                put("VT_REQUESTED_QUALITY", input.requestedQuality)
                put("VT_QUALITY_CHANGED", if (input.qualityChanged) 1 else 0)
                put("VT_HOST", input.host)
                put("VT_IP", input.ip)
                put("VT_TEST_DURATION", input.testDuration)
                put("VT_BITRATE", input.bitrate)
                put("VT_MIME", input.mime)
                put("VT_VIDEO_HEIGHT", input.videoHeight)
                put("VT_VIDEO_WIDTH", input.videoWidth)
                put("VT_CODEC", input.codec)
                put("VT_PROFILE", input.profile)
                put("VT_LEVEL", input.level)
                put("VT_INITIAL_BUFFER_TIME", input.initialBufferTime)
                put("VT_STALLING_RATIO", input.stallingRatio)
                put("VT_VIDEO_PLAY_DURATION", input.videoPlayDuration)
                put("VT_VIDEO_RESOLUTION", input.videoResolution)
                put("VT_VIDEO_CODE", input.videoCode)
                put("VT_VIDEO_CODE_PROFILE", input.videoCodeProfile)
                put("VT_BUFFERING_UPDATES", input.bufferingUpdates)
                put("VT_TIMEOUT_REASON", input.timeoutReason)
                put("VT_REQUESTED_VIDEO_LENGTH", input.requestedVideoLength)
                put("VT_SCREEN_INFO", input.screenInfo)
            }
        }
    }

    /**
     * Builds a per-target latency key from the fixed prefix, the index and the suffix. When concat
     * joins them in order, index 2 with "_MEAN" gives SP_HTTP_LAT_2_MEAN. Suffixes start with an
     * underscore because none is inserted between the index and the suffix.
     */
    fun latencyKey(i: Int, suffix: String): String = StringFormat.concat("SP_HTTP_LAT_", i, suffix)

    /**
     * Each put* helper accepts a null section and then adds nothing, because every value goes
     * through ?. and putIfNotNull. Callers may pass the DeviceInfo field directly without a null
     * check. The map is changed in place and an existing key is never removed.
     */
    fun putCdmaInfo(cdma: CdmaCell?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "CDMA_BSID", cdma?.bsid)
        MapUtils.putIfNotNull(map, "CDMA_SYS_ID", cdma?.sysId)
        MapUtils.putIfNotNull(map, "CDMA_NET_ID", cdma?.netId)
        MapUtils.putIfNotNull(map, "CDMA_LAT", cdma?.lat)
        MapUtils.putIfNotNull(map, "CDMA_LNG", cdma?.lng)
        MapUtils.putIfNotNull(map, "CS_CDMA_ASU", cdma?.csCdmaAsu)
        MapUtils.putIfNotNull(map, "CS_CDMA_DBM", cdma?.csCdmaDbm)
        MapUtils.putIfNotNull(map, "CS_CDMA_ECIO", cdma?.csCdmaEcio)
        MapUtils.putIfNotNull(map, "CS_CDMA_LEVEL", cdma?.csCdmaLevel)
        MapUtils.putIfNotNull(map, "CS_EVDO_DBM", cdma?.csEvdoDbm)
        MapUtils.putIfNotNull(map, "CS_EVDO_ECIO", cdma?.csEvdoEcio)
        MapUtils.putIfNotNull(map, "CS_EVDO_LEVEL", cdma?.csEvdoLevel)
        MapUtils.putIfNotNull(map, "CS_EVDO_SNR", cdma?.csEvdoSnr)
    }

    fun putWcdmaInfo(wcdma: WcdmaCell?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "WCDMA_CID", wcdma?.cid)
        MapUtils.putIfNotNull(map, "WCDMA_LAC", wcdma?.lac)
        MapUtils.putIfNotNull(map, "WCDMA_MCC", wcdma?.mcc)
        MapUtils.putIfNotNull(map, "WCDMA_MNC", wcdma?.mnc)
        MapUtils.putIfNotNull(map, "WCDMA_PSC", wcdma?.psc)
        MapUtils.putIfNotNull(map, "WCDMA_UARFCN", wcdma?.uarfcn)
        MapUtils.putIfNotNull(map, "CS_WCDMA_ASU", wcdma?.csWcdmaAsu)
        MapUtils.putIfNotNull(map, "CS_WCDMA_DBM", wcdma?.csWcdmaDbm)
        MapUtils.putIfNotNull(map, "CS_WCDMA_LEVEL", wcdma?.csWcdmaLevel)
    }

    /**
     * Both delta and total counters are copied as given. Nothing here computes a delta from the
     * totals or checks that a delta is not negative.
     */
    fun putDataTraffic(dt: DataTraffic?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_WIFI", dt?.deltaTxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_WIFI", dt?.deltaRxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_CELL", dt?.deltaTxBytesCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_CELL", dt?.deltaRxBytesCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_INTERVAL", dt?.deltaInterval)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_WIFI", dt?.deltaTxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_WIFI", dt?.deltaTxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_CELL", dt?.deltaTxDropsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_CELL", dt?.deltaTxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_WIFI", dt?.deltaRxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_WIFI", dt?.deltaRxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_CELL", dt?.deltaRxDropsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_CELL", dt?.deltaRxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_WIFI", dt?.totTxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_WIFI", dt?.totTxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_CELL", dt?.totTxDropsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_CELL", dt?.totTxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_WIFI", dt?.totRxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_WIFI", dt?.totRxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_CELL", dt?.totRxDropsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_CELL", dt?.totRxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_CELL", dt?.totRxBytesCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_WIFI", dt?.totRxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_CELL", dt?.totTxBytesCell)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_WIFI", dt?.totTxBytesWifi)
    }

    /**
     * Start time and id are written independently, so either can appear without the other.
     */
    fun putConnectionInfo(ci: ConnectionInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "CONNECTION_ID", ci?.connectionId)
        MapUtils.putIfNotNull(map, "CONNECTION_START_TIME", ci?.connectionStartTime)
    }

    fun putDeviceStorage(sc: StorageInfo?, map: HashMap<String, Any?>) {
        // Storage and RAM figures are copied as given; nothing here adds free and used together or
        // checks them against each other.
        MapUtils.putIfNotNull(map, "DEVICE_STORAGE_FREE_BYTES", sc?.storageFreeBytes)
        MapUtils.putIfNotNull(map, "DEVICE_STORAGE_USED_BYTES", sc?.storageUsedBytes)
        MapUtils.putIfNotNull(map, "DEVICE_RAM_FREE_BYTES", sc?.ramFreeBytes)
        MapUtils.putIfNotNull(map, "DEVICE_RAM_USED_BYTES", sc?.ramUsedBytes)
    }

    fun putEsimInfo(esim: EsimInfo?, map: HashMap<String, Any?>) {
        // Same 1/0 encoding as above. A null eSIM section, or a null flag, leaves IS_ESIM_ENABLED
        // out.
        MapUtils.putIfNotNull(map, "IS_ESIM_ENABLED", esim?.isEsimEnabled?.let { b -> if (b) 1 else 0 })
        MapUtils.putIfNotNull(map, "ESIM_OS_VERSION", esim?.osVersion)
        MapUtils.putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
    }

    fun putPublicIp(pub: PublicIpInfo?, map: HashMap<String, Any?>) {
        // The single last IP, its timestamp and the list are written independently, so the list
        // can be present without LAST_PUBLIC_IP.
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP", pub?.lastPublicIp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", pub?.lastPublicIpTimestamp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IPS", pub?.lastPublicIps)
    }

    fun putLteSignal(lte: LteSignal?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "LTE_RSRP", lte?.rsrp)
        MapUtils.putIfNotNull(map, "LTE_RSRQ", lte?.rsrq)
        MapUtils.putIfNotNull(map, "LTE_RSSNR", lte?.rssnr)
        MapUtils.putIfNotNull(map, "LTE_CQI", lte?.cqi)
    }

    fun putScreenState(ss: ScreenState?, map: HashMap<String, Any?>) {
        // A missing screen section leaves both keys out rather than recording the screen as off or
        // unlocked.
        MapUtils.putIfNotNull(map, "SCREEN_ON", ss?.screenOn?.let { b -> if (b) 1 else 0 })
        MapUtils.putIfNotNull(map, "SCREEN_LOCKED", ss?.screenLocked?.let { b -> if (b) 1 else 0 })
    }

    fun putSignalStrength(ss: SignalStrength?, map: HashMap<String, Any?>) {
        // These keys carry no CS_ prefix and so do not collide with the CS_GSM_*, CS_CDMA_* and
        // CS_EVDO_* columns from the cell helpers.
        MapUtils.putIfNotNull(map, "GSM_SIGNAL_STRENGTH", ss?.gsmSignalStrength)
        MapUtils.putIfNotNull(map, "GSM_BIT_ERROR_RATE", ss?.gsmBitErrorRate)
        MapUtils.putIfNotNull(map, "CDMA_DBM", ss?.cdmaDbm)
        MapUtils.putIfNotNull(map, "CDMA_ECIO", ss?.cdmaEcio)
        MapUtils.putIfNotNull(map, "EVDO_DBM", ss?.evdoDbm)
        MapUtils.putIfNotNull(map, "EVDO_ECIO", ss?.evdoEcio)
        MapUtils.putIfNotNull(map, "EVDO_SNR", ss?.evdoSnr)
        MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_STRING", ss?.signalStrengthString)
        MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_TIME", ss?.signalStrengthTime)
    }

    fun putSimInfo(sim: SimInfo?, map: HashMap<String, Any?>) {
        // SIM_CARRIER_NAME comes from SimInfo and is stored apart from SB_CARRIER_NAME, which
        // comes from SubscriptionInfo.
        MapUtils.putIfNotNull(map, "SIM_CARRIER_ID", sim?.carrierId)
        MapUtils.putIfNotNull(map, "SIM_CARRIER_NAME", sim?.carrierName)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)
        MapUtils.putIfNotNull(map, "SIM_STATE", sim?.state)
        MapUtils.putIfNotNull(map, "SIM_GROUP_ID_LEVEL1", sim?.groupIdLevel1)
        MapUtils.putIfNotNull(map, "ACCESS_POINT_NAME", sim?.accessPointName)
    }

    fun putDisplayNetwork(dn: DisplayNetwork?, map: HashMap<String, Any?>) {
        // DISPLAY_NETWORK_TYPE_INT is a column of its own and does not replace NETWORK_TYPE_INT
        // from the telephony section.
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", dn?.networkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", dn?.overrideNetworkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", dn?.updateTime)
    }

    fun putPhysicalChannel(pc: PhysicalChannel?, map: HashMap<String, Any?>) {
        // The config string and its timestamp are written independently of each other.
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", pc?.configString)
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", pc?.configTimestamp)
    }
}
