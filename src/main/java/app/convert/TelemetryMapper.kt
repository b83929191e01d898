/*
 * Flattens collected measurement objects into string-keyed HashMaps, with the constructor's kind
 * choosing which of three layouts convert applies. For kind 0, convert walks a DeviceInfo section
 * by section. It writes some sections inline and passes the same map to the put* helpers for the
 * rest. Kind 1 spreads a LatencyInfo target list over indexed keys built by latencyKey, and any
 * other kind maps a video-test result payload. Boolean fields are stored as 1 or 0, and a missing
 * section object turns every value read through it into null. The mapper keeps no state besides
 * kind and builds a new map on each call, so calls need no particular order.
 */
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
class TelemetryMapper(@JvmField val kind: Int) : Converter<Any?, Any?> {
    /**
     * Dispatches only on kind, never on the runtime type of input. A mismatched pair, such as kind
     * 0 with a LatencyInfo, fails at the cast in the chosen branch rather than falling through to
     * another branch. The return value is the HashMap built by that branch, typed as Any? to
     * satisfy the Converter signature.
     */
    override fun convert(input: Any?): Any? = when (kind) {
        // Kind 0 covers a whole device snapshot. Its keys come from about twenty nested section
        // objects, and any of them may be null.
        0 -> {
            // Shadows the parameter with a cast copy. A null argument or one that is not a
            // DeviceInfo makes the cast throw, so callers must pair kind 0 with DeviceInfo.
            val input = input as DeviceInfo
            // A new HashMap is created on every call and filled inside apply, which makes it the
            // branch value, so one result map is never reused between calls.
            HashMap<String, Any?>().apply {
                // The identifying and version fields use plain put, so their keys are written on
                // every call. Since HashMap accepts null values, a null property is stored as a
                // null entry rather than being left out.
                put("_id", input.jobId)
                put("TIME", input.timestamp)
                put("NAME", input.taskName)
                put("ANDROID_SDK", input.deviceSdkInt)
                // Unlike the plain put calls around it, ANDROID_VRS goes through putIfNotNull,
                // like almost every key in the rest of this branch.
                MapUtils.putIfNotNull(this, "ANDROID_VRS", input.androidVersionCode)
                put("APP_VRS_CODE", input.appVersion)
                put("CLIENT_VRS_CODE", input.clientVrsCode)
                put("DC_VRS_CODE", input.dcVrsCode)
                put("DB_VRS_CODE", input.dbVrsCode)
                put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
                put("REPORT_CONFIG_ID", input.reportConfigId)
                put("CONFIG_HASH", input.configHash)
                put("COHORT_ID", input.cohortId)
                put("NETWORK_CONNECTION_TYPE", input.networkConnectionType)
                // CELLS_INFO is stored as the object held on input, with no conversion or
                // flattening here.
                MapUtils.putIfNotNull(this, "CELLS_INFO", input.cellsInfo)

                // MobileSettings
                val ms = input.deviceSettings
                // ms is null when deviceSettings is null, and every ?. chain in this section then
                // yields null. A present flag maps true to 1 and false to 0, so isDataEnabled =
                // false gives DATA_ENABLED 0, while a null flag stays null and is not turned into
                // 0.
                MapUtils.putIfNotNull(this, "DATA_ENABLED", ms?.isDataEnabled?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "PREFERRED_NETWORK_MODE", ms?.preferredNetworkMode)
                MapUtils.putIfNotNull(
                    this,
                    "ADAPTIVE_CONNECTIVITY_ENABLED",
                    ms?.isAdaptiveConnectivityEnabled?.let { b -> if (b) 1 else 0 },
                )
                MapUtils.putIfNotNull(this, "IS_AIRPLANE_MODE_ON", ms?.isAirplaneModeEnabled?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "IS_TETHERING", ms?.isTethering?.let { b -> if (b) 1 else 0 })

                // ServiceState
                val ss = input.serviceState
                // Same null handling as above: a missing serviceState makes every SS_ value null.
                // Only isManual, isRoaming and isUsingCarrierAggregation go through the 1/0
                // mapping.
                MapUtils.putIfNotNull(this, "SS_IS_MANUAL", ss?.isManual?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLong)
                MapUtils.putIfNotNull(this, "SS_OPERATOR_NUM", ss?.operatorNumeric)
                MapUtils.putIfNotNull(this, "SS_ROAMING", ss?.isRoaming?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "SS_STATE", ss?.state)
                MapUtils.putIfNotNull(
                    this,
                    "SS_IS_USING_CARRIER_AGGREGATION",
                    ss?.isUsingCarrierAggregation?.let { b -> if (b) 1 else 0 },
                )
                // The text form of the service state, the bandwidth list and the registration info
                // are passed on as read, without parsing.
                MapUtils.putIfNotNull(this, "SS_STRING_VALUE", ss?.serviceStateContent)
                MapUtils.putIfNotNull(this, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)
                MapUtils.putIfNotNull(this, "SS_UPDATE_TIME", ss?.serviceStateUpdateTime)
                MapUtils.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)

                // Permissions
                val pm = input.permissionState
                // Permission values are passed through as read, without the let-based 1/0 mapping
                // that the neighbouring sections apply to their flags.
                MapUtils.putIfNotNull(this, "PM_READ_PHONE_STATE", pm?.hasReadPhoneState)
                MapUtils.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", pm?.hasFineLocation)
                MapUtils.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", pm?.hasCoarseLocation)
                MapUtils.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", pm?.hasAccessBackgroundLocation)

                // LocationCoreResult — only include if has data
                val loc = input.locationData
                // Location keys are written only when the section exists and hasLocation() returns
                // true. Otherwise the whole block is skipped, so a location object whose
                // hasLocation() is false adds none of these keys, even if some of its fields are
                // set. After the null check, loc is smart-cast to non-null, which is why the lines
                // below read it without ?.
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

                // locationSettings is read separately from locationData, so LOC_ENABLED can appear
                // even when the location block above was skipped.
                val le = input.locationSettings
                // The null check makes le non-null inside the block, but enabled itself may still
                // be null, so the 1/0 mapping keeps ?.let.
                if (le != null) {
                    MapUtils.putIfNotNull(this, "LOC_ENABLED", le.enabled?.let { b -> if (b) 1 else 0 })
                }

                // SubscriptionInfo
                val si = input.subscriptions
                // Every SB_ value comes from the one subscriptions object. SB_DATA_ROAMING is
                // passed as read, while the SB_IS_ flags go through the 1/0 mapping.
                MapUtils.putIfNotNull(this, "SB_ACTIVE_COUNT", si?.activeCount)
                MapUtils.putIfNotNull(this, "SB_CARRIER_NAME", si?.carrierName)
                MapUtils.putIfNotNull(this, "SB_DATA_ROAMING", si?.dataRoaming)
                MapUtils.putIfNotNull(this, "SB_DISPLAY_NAME", si?.displayName)
                MapUtils.putIfNotNull(this, "SB_ID", si?.subscriptionId)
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
                val ti = input.telephonyData
                // A null telephonyData makes every key in this section null. The four flags below
                // are the only values converted to 1/0.
                MapUtils.putIfNotNull(this, "CALL_STATE", ti?.callState)
                MapUtils.putIfNotNull(this, "DATA_ACTIVITY", ti?.dataActivity)
                MapUtils.putIfNotNull(this, "DATA_STATE", ti?.dataState)
                MapUtils.putIfNotNull(this, "IS_NETWORK_ROAMING", ti?.isNetworkRoaming?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", ti?.capabilitySlicingSupported?.let { b -> if (b) 1 else 0 })
                // These key names do not follow the property names. The operator codes go to
                // NETWORK_ID and NETWORK_ID_SIM, and the operator names go to NETWORK_NAME and
                // NETWORK_NAME_SIM.
                MapUtils.putIfNotNull(this, "NETWORK_ID", ti?.networkOperator)
                MapUtils.putIfNotNull(this, "NETWORK_ID_SIM", ti?.simOperator)
                MapUtils.putIfNotNull(this, "NETWORK_NAME", ti?.networkOperatorName)
                MapUtils.putIfNotNull(this, "NETWORK_NAME_SIM", ti?.simOperatorName)
                MapUtils.putIfNotNull(this, "NETWORK_TYPE_INT", ti?.networkType)
                MapUtils.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", ti?.voiceNetworkType)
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
                val app = input.systemStatus
                // All five flags here, including foregroundAppProcess, are Booleans mapped to 1/0.
                // APP_STANDBY_BUCKET is the only value in this section stored as read.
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

                // EXPERIMENTAL reads a direct field of input, not a section, and stores it
                // unchanged.
                MapUtils.putIfNotNull(this, "EXPERIMENTAL", input.experimental)

                // WifiInfo2
                val wi = input.wifiStatus
                MapUtils.putIfNotNull(this, "WF_BSSID", wi?.bssid)
                // WF_FREQ takes frequency and WF_FQ takes freq. These are two separate properties
                // stored under two separate keys.
                MapUtils.putIfNotNull(this, "WF_FREQ", wi?.frequency)
                MapUtils.putIfNotNull(this, "WF_SSID", wi?.ssid)
                MapUtils.putIfNotNull(this, "WF_HIDDEN_SSID", wi?.isHiddenSsid?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_LINK_SPD", wi?.linkPsd)
                MapUtils.putIfNotNull(this, "WF_RSSI", wi?.rssi)
                MapUtils.putIfNotNull(this, "WF_IP", wi?.ip)
                MapUtils.putIfNotNull(this, "WF_SUPPLICANT_STATE", wi?.supplicantState)
                MapUtils.putIfNotNull(this, "WF_CAPABILITIES", wi?.capabilities)
                MapUtils.putIfNotNull(this, "WF_CENTER_FQ_0", wi?.centerFq0)
                MapUtils.putIfNotNull(this, "WF_CENTER_FQ_1", wi?.centerFq1)
                MapUtils.putIfNotNull(this, "WF_CHANNEL_WD", wi?.channelWidth)
                MapUtils.putIfNotNull(this, "WF_FQ", wi?.freq)
                MapUtils.putIfNotNull(this, "WF_80211MC", wi?.is80211mcResponder?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_PASSPOINT", wi?.isPasspoint?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_LEVEL", wi?.level)
                MapUtils.putIfNotNull(this, "WF_OPERATOR_NAME", wi?.operatorName)
                MapUtils.putIfNotNull(this, "WF_VENUE_NAME", wi?.venueName)
                MapUtils.putIfNotNull(this, "WF_SCAN_AGE", wi?.scanAge)
                // WIFI_ON is the one key in this Wi-Fi section without the WF_ prefix, although it
                // reads from the same wifiStatus object.
                MapUtils.putIfNotNull(this, "WIFI_ON", wi?.wifiOn?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "WF_STANDARD", wi?.wifiStandard)
                MapUtils.putIfNotNull(this, "WF_SUBSCRIPTION_ID", wi?.subscriptionId)
                MapUtils.putIfNotNull(this, "WF_TX_LINK_SPEED_MBPS", wi?.wifiTxLinkSpeedMbps)
                MapUtils.putIfNotNull(this, "WF_RX_LINK_SPEED_MBPS", wi?.wifiRxLinkSpeedMbps)
                MapUtils.putIfNotNull(this, "WF_PROVISIONER_CARRIER_NAME", wi?.wifiProvisionerCarrierName)
                MapUtils.putIfNotNull(this, "WF_CURRENT_SECURITY_TYPE", wi?.wifiCurrentSecurityType)
                MapUtils.putIfNotNull(this, "WF_INFO_STRING", wi?.wifiInfoString)

                // DhcpInfo2
                val dhcp = input.dhcpStatus
                // DHCP addresses, lease duration and netmask are stored exactly as DhcpInfo2 holds
                // them. No address formatting happens here.
                MapUtils.putIfNotNull(this, "DHCP_DNS1", dhcp?.dns1)
                MapUtils.putIfNotNull(this, "DHCP_DNS2", dhcp?.dns2)
                MapUtils.putIfNotNull(this, "DHCP_GATEWAY", dhcp?.gateway)
                MapUtils.putIfNotNull(this, "DHCP_IP", dhcp?.dhcpIp)
                MapUtils.putIfNotNull(this, "DHCP_LEASE_DUR", dhcp?.leaseDur)
                MapUtils.putIfNotNull(this, "DHCP_NETMASK", dhcp?.netmask)
                MapUtils.putIfNotNull(this, "DHCP_SERVER_ADDR", dhcp?.serverAddress)

                // NetworkCapabilities2
                val nc = input.networkCapability
                // Each NC_IS_*_AVAILABLE key takes the matching is*Reachable property, for example
                // NC_IS_CBS_AVAILABLE from isCbsReachable, mapped to 1/0 with null left null.
                MapUtils.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", nc?.isCaptivePortal?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", nc?.isCbsReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", nc?.isDunEmergencyReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", nc?.isEimsEmergencyReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", nc?.isRunningForeground?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", nc?.isFotaReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_IA_AVAILABLE", nc?.isIaReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", nc?.isImsReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", nc?.isInternetReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", nc?.isMmsReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", nc?.isRcsReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", nc?.isSuplReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", nc?.isWifiP2pReachable?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", nc?.isXcapReachable?.let { b -> if (b) 1 else 0 })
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
                // The two bandwidth figures and NC_CAPABILITIES are the only values in this
                // section stored without the 1/0 mapping.
                MapUtils.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.upstreamBandwidthKbps)
                MapUtils.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.downstreamBandwidthKbps)
                MapUtils.putIfNotNull(this, "NC_IS_NETWORK_ENTERPRISE", nc?.isNetworkEnterprise?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_IS_CONNECTED_TO_HEAD_UNIT", nc?.isConnectedToHeadUnit?.let { b -> if (b) 1 else 0 })
                MapUtils.putIfNotNull(this, "NC_CAPABILITIES", nc?.capabilities)

                // BatteryInfo
                val bt = input.batteryStatus
                // Level and scale are stored as separate keys, and no ratio is computed from them
                // here. Only present goes through the 1/0 mapping.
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
                val gsm = input.cellInfoGsm
                // The GSM and LTE cell sections are written inline, while the CDMA and WCDMA
                // sections go through putCdmaInfo and putWcdmaInfo. All of them write into this
                // same map.
                MapUtils.putIfNotNull(this, "GSM_CID", gsm?.gsmCid)
                MapUtils.putIfNotNull(this, "GSM_LAC", gsm?.gsmLac)
                MapUtils.putIfNotNull(this, "GSM_MCC", gsm?.gsmMcc)
                MapUtils.putIfNotNull(this, "GSM_MNC", gsm?.gsmMnc)
                MapUtils.putIfNotNull(this, "GSM_ARFCN", gsm?.gsmArfcn)
                MapUtils.putIfNotNull(this, "GSM_BSIC", gsm?.gsmBsic)
                MapUtils.putIfNotNull(this, "CS_GSM_ASU", gsm?.gsmAsu)
                MapUtils.putIfNotNull(this, "CS_GSM_DBM", gsm?.gsmDbm)
                MapUtils.putIfNotNull(this, "CS_GSM_LEVEL", gsm?.gsmLevel)

                // LteCell
                val lte = input.cellInfoLte
                // Cell identity fields get LTE_ keys and signal fields get CS_LTE_ keys. These are
                // distinct from the LTE_RSRP, LTE_RSRQ, LTE_RSSNR and LTE_CQI keys that
                // putLteSignal writes later, for example CS_LTE_RSRQ here and LTE_RSRQ there.
                MapUtils.putIfNotNull(this, "LTE_CI", lte?.lteCi)
                MapUtils.putIfNotNull(this, "LTE_PCI", lte?.ltePci)
                MapUtils.putIfNotNull(this, "LTE_TAC", lte?.lteTac)
                MapUtils.putIfNotNull(this, "LTE_MCC", lte?.lteMcc)
                MapUtils.putIfNotNull(this, "LTE_MNC", lte?.lteMnc)
                MapUtils.putIfNotNull(this, "LTE_EARFCN", lte?.lteEarfcn)
                MapUtils.putIfNotNull(this, "CS_LTE_ASU", lte?.lteAsu)
                MapUtils.putIfNotNull(this, "CS_LTE_RSRQ", lte?.lteRsrq)
                MapUtils.putIfNotNull(this, "CS_LTE_RSSNR", lte?.lteRssnr)
                MapUtils.putIfNotNull(this, "CS_LTE_DBM", lte?.lteDbm)
                MapUtils.putIfNotNull(this, "CS_LTE_LEVEL", lte?.lteLevel)
                MapUtils.putIfNotNull(this, "CS_LTE_TIMING_ADVANCE", lte?.lteTimingAdvance)
                MapUtils.putIfNotNull(this, "LTE_CI_CONNECTION_STATUS", lte?.lteCellInfoConnectionStatus)

                // CdmaCell
                putCdmaInfo(input.cellInfoCdma, this)

                // WcdmaCell
                putWcdmaInfo(input.cellInfoWcdma, this)

                // SimInfo
                putSimInfo(input.simCarrier, this)

                // LteSignal
                putLteSignal(input.lteReflection, this)

                // ScreenState
                putScreenState(input.screenStatus, this)

                // EsimInfo
                putEsimInfo(input.esimStatus, this)

                // SignalStrength
                putSignalStrength(input.signalStrengthFields, this)

                // DisplayNetwork
                putDisplayNetwork(input.telephonyDisplayInfo, this)

                // PublicIpInfo
                putPublicIp(input.publicIpInfo, this)

                // DataTraffic
                putDataTraffic(input.dataUsage, this)

                // PhysicalChannel
                putPhysicalChannel(input.physicalChannelConfig, this)

                // No two sections of this branch write the same key, so the order of the sections
                // and helper calls does not change the result.
                MapUtils.putIfNotNull(this, "ELAPSED_REAL_TIME", input.elapsedRealTime)
                // AUDIO_MODE, like ELAPSED_REAL_TIME above it, reads a direct field of input
                // rather than a section object.
                MapUtils.putIfNotNull(this, "AUDIO_MODE", input.audioMode)

                // ConnectionInfo
                putConnectionInfo(input.deviceConnection, this)

                // StorageInfo
                putDeviceStorage(input.storageInfo, this)
            }
        }
        // Kind 1 has only two fixed keys, and the rest come from the targets list, so the map
        // grows with it. Three targets give at most 2 + 3 × 11 = 35 keys.
        1 -> {
            // The cast throws on null or on anything other than LatencyInfo.
            val input = input as LatencyInfo
            HashMap<String, Any?>().apply {
                // The two summary values are written before the loop and do not depend on the
                // number of targets.
                MapUtils.putIfNotNull(this, "SP_LAT_UNRELIABLE", input.latUnreliable)
                MapUtils.putIfNotNull(this, "SP_LAT_EVENTS", input.latEvents)

                // Targets
                for ((i, t) in input.targets.withIndex()) {
                    // withIndex numbers the targets from 0, and every key built by latencyKey
                    // includes that index, so two targets never share a key. An empty list skips
                    // the loop and leaves only the two summary keys. Reordering targets changes
                    // which index each target's values are stored under.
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
            // The else branch catches every kind other than 0 and 1, such as 2 or -1, and casts to
            // ResultEventPayload. It throws on null or on any other type.
            val input = input as TestEventPayloads.ResultEventPayload
            // Every key in this branch uses plain put, so each result holds all 35 VT_ keys, with
            // a null value stored wherever a property is null.
            HashMap<String, Any?>().apply {
                // VT_INITIAL_BUFFER_TIME and VT_VIDEO_PLAY_DURATION below take the properties
                // ending in Us, and VT_REQUESTED_VIDEO_LENGTH takes the one ending in Millis.
                // Values are stored as read, with no unit conversion.
                put("VT_INITIALISATION_TIME", input.initialisationTime)
                put("VT_TIME_TO_FIRST_FRAME", input.timeToFirstFrame)
                put("VT_BUFFERING_TIME", input.bufferingTime)
                put("VT_BUFFERING_COUNTER", input.bufferingCounter)
                put("VT_SEEKING_TIME", input.seekingTime)
                put("VT_SEEKING_COUNTER", input.seekingCounter)
                put("VT_EVENTS", input.events)
                put("VT_TRAFFIC", input.trafficEvents)
                put("VT_PLATFORM_TESTED", input.platform)
                put("VT_INTERFACE_USED", input.interfaceName)
                put("VT_RESOURCE_USED", input.resource)
                put("VT_RESOURCE_DURATION", input.duration)
                // isNetworkChanged and isQualityChanged are tested directly by if, so they are
                // non-null Booleans, and their keys always hold 1 or 0, never null.
                put("VT_NETWORK_CHANGED", if (input.isNetworkChanged) 1 else 0)
                put("VT_REQUESTED_QUALITY", input.requestedQuality)
                put("VT_QUALITY_CHANGED", if (input.isQualityChanged) 1 else 0)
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
                put("VT_INITIAL_BUFFER_TIME", input.initialBufferingTimeUs)
                put("VT_STALLING_RATIO", input.stallingRatio)
                put("VT_VIDEO_PLAY_DURATION", input.videoPlayDurationUs)
                put("VT_VIDEO_RESOLUTION", input.videoResolution)
                put("VT_VIDEO_CODE", input.videoCode)
                put("VT_VIDEO_CODE_PROFILE", input.videoCodeProfile)
                put("VT_BUFFERING_UPDATES", input.bufferingUpdatesEvents)
                put("VT_TIMEOUT_REASON", input.timeoutReason)
                put("VT_REQUESTED_VIDEO_LENGTH", input.requestedVideoLengthMillis)
                put("VT_SCREEN_INFO", input.screenInfo)
            }
        }
    }

    /**
     * Builds each per-target latency key from the fixed prefix, the target index and the field
     * suffix, all passed to StringFormat.concat. Convert calls it with indexes counting up from 0.
     */
    fun latencyKey(i: Int, suffix: String): String = StringFormat.concat("SP_HTTP_LAT_", i, suffix)

    /**
     * Copies the CDMA cell section into the caller's map in place and returns nothing. A null cdma
     * makes every value null. Its CS_CDMA_ and CS_EVDO_ keys are distinct from the CDMA_DBM and
     * EVDO_DBM keys that putSignalStrength writes.
     */
    fun putCdmaInfo(cdma: CdmaCell?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "CDMA_BSID", cdma?.cdmaBsid)
        MapUtils.putIfNotNull(map, "CDMA_SYS_ID", cdma?.cdmaSysId)
        MapUtils.putIfNotNull(map, "CDMA_NET_ID", cdma?.cdmaNetId)
        MapUtils.putIfNotNull(map, "CDMA_LAT", cdma?.cdmaLat)
        MapUtils.putIfNotNull(map, "CDMA_LNG", cdma?.cdmaLng)
        MapUtils.putIfNotNull(map, "CS_CDMA_ASU", cdma?.cdmaAsu)
        MapUtils.putIfNotNull(map, "CS_CDMA_DBM", cdma?.cdmaDbm)
        MapUtils.putIfNotNull(map, "CS_CDMA_ECIO", cdma?.cdmaEcio)
        MapUtils.putIfNotNull(map, "CS_CDMA_LEVEL", cdma?.cdmaLevel)
        MapUtils.putIfNotNull(map, "CS_EVDO_DBM", cdma?.cdmaEvdoDbm)
        MapUtils.putIfNotNull(map, "CS_EVDO_ECIO", cdma?.cdmaEvdoEcio)
        MapUtils.putIfNotNull(map, "CS_EVDO_LEVEL", cdma?.cdmaEvdoLevel)
        MapUtils.putIfNotNull(map, "CS_EVDO_SNR", cdma?.cdmaEvdoSnr)
    }

    /**
     * Writes the WCDMA identity fields under WCDMA_ keys and the signal fields under CS_WCDMA_
     * keys, into the map passed in. A null wcdma gives null for all nine values.
     */
    fun putWcdmaInfo(wcdma: WcdmaCell?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "WCDMA_CID", wcdma?.wcdmaCid)
        MapUtils.putIfNotNull(map, "WCDMA_LAC", wcdma?.wcdmaLac)
        MapUtils.putIfNotNull(map, "WCDMA_MCC", wcdma?.wcdmaMcc)
        MapUtils.putIfNotNull(map, "WCDMA_MNC", wcdma?.wcdmaMnc)
        MapUtils.putIfNotNull(map, "WCDMA_PSC", wcdma?.wcdmaPsc)
        MapUtils.putIfNotNull(map, "WCDMA_UARFCN", wcdma?.wcdmaUarfcn)
        MapUtils.putIfNotNull(map, "CS_WCDMA_ASU", wcdma?.csWcdmaAsu)
        MapUtils.putIfNotNull(map, "CS_WCDMA_DBM", wcdma?.csWcdmaDbm)
        MapUtils.putIfNotNull(map, "CS_WCDMA_LEVEL", wcdma?.csWcdmaLevel)
    }

    /**
     * Copies 25 traffic counters unchanged: 13 DT_DELTA_ keys followed by 12 DT_TOT_ keys. No
     * deltas or totals are computed here, so each value is exactly what DataTraffic holds.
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
     * Adds the connection identifier and its start time. A null ci makes both values null.
     */
    fun putConnectionInfo(ci: ConnectionInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "CONNECTION_ID", ci?.connectionId)
        MapUtils.putIfNotNull(map, "CONNECTION_START_TIME", ci?.connectionStartTime)
    }

    /**
     * Copies free and used figures for storage and RAM separately. Totals are not derived from
     * them here.
     */
    fun putDeviceStorage(sc: StorageInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "DEVICE_STORAGE_FREE_BYTES", sc?.deviceStorageFreeBytes)
        MapUtils.putIfNotNull(map, "DEVICE_STORAGE_USED_BYTES", sc?.deviceStorageUsedBytes)
        MapUtils.putIfNotNull(map, "DEVICE_RAM_FREE_BYTES", sc?.deviceRamFreeBytes)
        MapUtils.putIfNotNull(map, "DEVICE_RAM_USED_BYTES", sc?.deviceRamUsedBytes)
    }

    /**
     * Only esimIsEnabled is mapped to 1/0. The OS version and card id are stored as read.
     */
    fun putEsimInfo(esim: EsimInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "IS_ESIM_ENABLED", esim?.esimIsEnabled?.let { b -> if (b) 1 else 0 })
        MapUtils.putIfNotNull(map, "ESIM_OS_VERSION", esim?.esimOsVersion)
        MapUtils.putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.esimCardIdForDefaultEuicc)
    }

    /**
     * LAST_PUBLIC_IP and LAST_PUBLIC_IPS take two different properties, so both can be present in
     * the same map.
     */
    fun putPublicIp(pub: PublicIpInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP", pub?.lastPublicIp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", pub?.lastPublicIpTimestamp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IPS", pub?.lastPublicIps)
    }

    /**
     * Writes the four Reflection-suffixed properties under keys without that suffix. The names do
     * not collide with the CS_LTE_ keys written inline by convert.
     */
    fun putLteSignal(lte: LteSignal?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "LTE_RSRP", lte?.lteRsrpReflection)
        MapUtils.putIfNotNull(map, "LTE_RSRQ", lte?.lteRsrqReflection)
        MapUtils.putIfNotNull(map, "LTE_RSSNR", lte?.lteRssnrReflection)
        MapUtils.putIfNotNull(map, "LTE_CQI", lte?.lteCqiReflection)
    }

    /**
     * Both screen flags are mapped to 1/0, and a null ss leaves both values null.
     */
    fun putScreenState(ss: ScreenState?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "SCREEN_ON", ss?.isScreenOn?.let { b -> if (b) 1 else 0 })
        MapUtils.putIfNotNull(map, "SCREEN_LOCKED", ss?.isScreenLocked?.let { b -> if (b) 1 else 0 })
    }

    /**
     * Stores the GSM, CDMA and EVDO readings from the SignalStrength section, plus its text form
     * and time, all unchanged.
     */
    fun putSignalStrength(ss: SignalStrength?, map: HashMap<String, Any?>) {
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

    /**
     * All keys here take the SIM_ prefix except ACCESS_POINT_NAME, even though it comes from the
     * same SimInfo object.
     */
    fun putSimInfo(sim: SimInfo?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "SIM_CARRIER_ID", sim?.simCarrierId)
        MapUtils.putIfNotNull(map, "SIM_CARRIER_NAME", sim?.simCarrierName)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_ID", sim?.simSpecificCarrierId)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.simSpecificCarrierName)
        MapUtils.putIfNotNull(map, "SIM_STATE", sim?.simState)
        MapUtils.putIfNotNull(map, "SIM_GROUP_ID_LEVEL1", sim?.simGroupIdLevel1)
        MapUtils.putIfNotNull(map, "ACCESS_POINT_NAME", sim?.accessPointName)
    }

    /**
     * Stores the display network type, its override type and their update time, all as read.
     */
    fun putDisplayNetwork(dn: DisplayNetwork?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", dn?.displayNetworkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", dn?.displayOverrideNetworkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", dn?.displayNetworkTypeUpdateTime)
    }

    /**
     * Stores the physical channel configuration text and its timestamp. Like every helper here, it
     * writes into the map it is given and returns nothing.
     */
    fun putPhysicalChannel(pc: PhysicalChannel?, map: HashMap<String, Any?>) {
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", pc?.physicalChannelConfigString)
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", pc?.physicalChannelConfigTimestamp)
    }
}
