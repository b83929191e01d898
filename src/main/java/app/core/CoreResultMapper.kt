/*
 * Converts a flat JSON record of a device snapshot into a DeviceInfo and back, building on
 * BaseResultMapper for the shared task metadata. fromJson first reads the common fields through
 * readMeta. It then pulls version and configuration scalars with strict org.json getters, so a
 * missing or uncoercible key of that kind aborts the whole mapping with a JSONException. Most
 * other values are nested sections stored as JSON text under upper-case keys, and each is parsed
 * on its own inside a try block, so one broken section becomes null while the rest of the record
 * still loads. toJson reverses this: it starts from the base class output and adds the same
 * upper-case keys, writing each section through its model's toJson and handing absent sections to
 * JsonHelper.putNullable.
 */
package app.core

import util.JsonHelper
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
import model.WcdmaCell
import model.WifiInfo2
import org.json.JSONException
import org.json.JSONObject

/**
 * Declares no fields of its own. All of its behaviour lives in the two overrides below, plus
 * whatever BaseResultMapper supplies for the shared metadata.
 */
class CoreResultMapper : BaseResultMapper<DeviceInfo>() {
    /**
     * Builds a DeviceInfo in a single constructor call. The values read with getString, getInt,
     * getLong or getBoolean at the top level are mandatory, and that includes AUDIO_MODE further
     * down. If one is missing or cannot be coerced, org.json throws JSONException, and no code at
     * this level catches it, so the caller receives the exception. NETWORK_CONNECTION_TYPE is the
     * only top-level scalar with an explicit fallback: optInt yields -1 when the key is absent or
     * not numeric.
     */
    override fun fromJson(input: JSONObject): DeviceInfo {
        // Reads the metadata shared by all result mappers once, then spreads it into the first six
        // constructor arguments. It has to run before the DeviceInfo call because those arguments
        // refer to it.
        val common = readMeta(input)
        // Arguments are named, so their order here has no effect. EXPERIMENTAL and CELLS_INFO are
        // kept as raw optional strings with no parsing, and DATA_USAGE is handed as text to
        // DataTraffic.parse, which decides how to treat it. Each remaining section goes through
        // the guarded parse shown first for SERVICE_STATE.
        return DeviceInfo(
            taskId = common.taskId,
            timestamp = common.timestamp,
            taskName = common.taskName,
            jobId = common.jobId,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            deviceSdkInt = input.getString("device_sdk_int"),
            androidVersionCode = input.getString("ANDROID_VRS"),
            appVersion = input.getString("app_version"),
            clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
            dcVrsCode = input.getString("DC_VRS_CODE"),
            dbVrsCode = input.getInt("DB_VRS_CODE"),
            reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = input.getInt("REPORT_CONFIG_ID"),
            configHash = input.getString("CONFIG_HASH"),
            cohortId = input.getString("COHORT_ID"),
            // Each nested section is stored as a JSON string; a malformed section becomes null
            serviceState = JsonHelper.optString(input, "SERVICE_STATE")?.takeIf { it.isNotBlank() }
                ?.let {
                    // This pattern repeats for every section. optString supplies the raw text, and
                    // a null from it skips the block entirely. takeIf turns a blank string into
                    // null, so an empty value is never parsed. Only then does the try block parse
                    // the text. For example, SERVICE_STATE holding "  " yields serviceState = null
                    // without any JSONException being raised.
                    try {
                        // JSONObject(String) throws JSONException when the text is not a JSON
                        // object, such as a bare number, an array or truncated text. That
                        // exception lands in the catch below.
                        JSONObject(it).let {
                            // is_manual and is_roaming use strict getBoolean, so the whole
                            // ServiceState is dropped when either one is missing. For example,
                            // {"is_manual":true,"state":0} parses, but getBoolean("is_roaming")
                            // then throws, and serviceState ends up null even though the other
                            // keys were valid. The remaining fields use the JsonHelper optional
                            // getters.
                            ServiceState(
                                isManual = it.getBoolean("is_manual"), operatorAlphaLong = JsonHelper.optString(it ,"operator_alpha_long"), operatorNumeric = JsonHelper.optString(it ,"operator_numeric"),
                                isRoaming = it.getBoolean("is_roaming"), state = JsonHelper.optInteger(it,"state"),
                                isUsingCarrierAggregation = JsonHelper.optBoolean(it,"is_using_carrier_aggregation"),
                                serviceStateContent = JsonHelper.optString(it,"service_state_content"), cellBandwidths = JsonHelper.optString(it,"cell_bandwidths"),
                                serviceStateUpdateTime = JsonHelper.optLong(it,"service_state_update_time"),
                                networkRegistrationInfo = JsonHelper.optString(it,"network_registration_info")
                            )
                        }
                    } catch (_: JSONException) {
                        // Only JSONException is swallowed. Any other exception thrown while
                        // building a section escapes fromJson.
                        null
                    }
                },
            permissionState = JsonHelper.optString(input, "PERMISSION_STATE")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The three has_* values read with getInt are required and are stored
                            // as integers, not booleans. Background location is optional, so
                            // {"has_read_phone_state":1,"has_fine_location":0,"has_coarse_location":1}
                            // still produces a Permissions value, with that last field taking
                            // whatever optInteger returns for a missing key.
                            Permissions(
                                hasReadPhoneState = it.getInt("has_read_phone_state"), hasFineLocation = it.getInt("has_fine_location"),
                                hasCoarseLocation = it.getInt("has_coarse_location"), hasAccessBackgroundLocation = JsonHelper.optInteger(it ,"has_access_background_location")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            locationData = JsonHelper.optString(input, "LOCATION_DATA")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Every location value here is optional. This section is therefore
                            // null only when its text is blank or unparseable; an object with none
                            // of these keys still produces a LocationCoreResult.
                            LocationCoreResult(
                                altitude = JsonHelper.optDouble(it, "altitude"), latitude = JsonHelper.optDouble(it, "latitude"),
                                longitude = JsonHelper.optDouble(it, "longitude"), accuracy = JsonHelper.optDouble(it, "accuracy"),
                                age = JsonHelper.optLong(it, "age"), mockingEnabled = JsonHelper.optBoolean(it, "mocking_enabled"),
                                speed = JsonHelper.optDouble(it, "speed"), time = JsonHelper.optLong(it, "time"), provider = JsonHelper.optString(it, "provider")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            locationSettings =  JsonHelper.optString(input, "LOCATION_SETTINGS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        // The settings object carries a single flag. Parsing and lookup share one
                        // try block, so text that is not a JSON object makes locationSettings null
                        // rather than a LocationEnabled holding an unset flag.
                        LocationEnabled(JsonHelper.optBoolean(JSONObject(it), "location_enabled"))
                    } catch (_: JSONException) {
                        null
                    }
                },
            subscriptions =  JsonHelper.optString(input, "SUBSCRIPTIONS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Every subscription field is optional. mccmnc_list and network_id
                            // stay as the strings found in the section and are not split or
                            // converted here.
                            SubscriptionInfo(activeCount = JsonHelper.optInteger(it ,"active_count"),
                                carrierName = JsonHelper.optString(it ,"carrier_name"), dataRoaming = JsonHelper.optInteger(it ,"data_roaming"),
                                displayName = JsonHelper.optString(it ,"display_name"), subscriptionId = JsonHelper.optInteger(it ,"subscription_id"),
                                isDataSim = JsonHelper.optBoolean(it,"is_data_sim"), isDefaultSim = JsonHelper.optBoolean(it,"is_default_sim"),
                                isSmsSim = JsonHelper.optBoolean(it,"is_sms_sim"), isVoiceSim = JsonHelper.optBoolean(it,"is_voice_sim"),
                                mccmncList = JsonHelper.optString(it ,"mccmnc_list"), networkId = JsonHelper.optString(it ,"network_id"),
                                slotIndex = JsonHelper.optInteger(it ,"slot_index"), cardId = JsonHelper.optInteger(it ,"card_id"),
                                isEmbedded = JsonHelper.optBoolean(it,"is_embedded"), activeDataId = JsonHelper.optInteger(it ,"active_data_id")
                                )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            telephonyData =  JsonHelper.optString(input, "TELEPHONY_DATA")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // call_state, data_activity, data_state and is_network_roaming are
                            // read with strict getters, so losing any one of them discards the
                            // entire TelephonyInfo. All other fields may be absent.
                            // data_disabled_reasons, equivalent_home_plmns and dns_servers are
                            // kept as single strings.
                            TelephonyInfo(callState = it.getInt("call_state"), dataActivity = it.getInt("data_activity"),
                                dataState = it.getInt("data_state"), isNetworkRoaming = it.getBoolean("is_network_roaming"),
                                networkOperator = JsonHelper.optString(it, "network_operator"),
                                simOperator = JsonHelper.optString(it, "sim_operator"), networkOperatorName = JsonHelper.optString(it, "network_operator_name"),
                                simOperatorName = JsonHelper.optString(it, "sim_operator_name"), networkType = JsonHelper.optInteger(it, "network_type"),
                                voiceNetworkType = JsonHelper.optInteger(it, "voice_network_type"), activeModemCount = JsonHelper.optInteger(it, "active_modem_count"),
                                supportedModemCount = JsonHelper.optInteger(it, "supported_modem_count"), isDataCapable = JsonHelper.optBoolean(it, "is_data_capable"),
                                isDataConnectionAllowed = JsonHelper.optBoolean(it, "is_data_connection_allowed"),
                                dataDisabledReasons = JsonHelper.optString(it, "data_disabled_reasons"),
                                capabilitySlicingSupported = JsonHelper.optBoolean(it, "capability_slicing_supported"),
                                equivalentHomePlmns = JsonHelper.optString(it, "equivalent_home_plmns"),
                                isActiveNetworkMetered = JsonHelper.optBoolean(it, "is_active_network_metered"),
                                restrictBackgroundStatus = JsonHelper.optInteger(it, "restrict_background_status"),
                                simState = JsonHelper.optInteger(it, "sim_state"), simGroupIdLevel1 = JsonHelper.optString(it, "sim_group_id_level1"),
                                accessPointName = JsonHelper.optString(it, "access_point_name"), dnsServers = JsonHelper.optString(it, "dns_servers")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            experimental = JsonHelper.optString(input, "EXPERIMENTAL"),
            systemStatus = JsonHelper.optString(input, "SYSTEM_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // All six fields are optional. The standby bucket stays the integer
                            // found in the section.
                            AppStatus(foregroundAppProcess = JsonHelper.optBoolean(it, "foreground_app_process"), isDeviceIdle = JsonHelper.optBoolean(it, "is_device_idle"),
                                isPowerSaveMode = JsonHelper.optBoolean(it, "is_power_save_mode"), isAppInactive = JsonHelper.optBoolean(it, "is_app_inactive"),
                                appStandbyBucket = JsonHelper.optInteger(it, "app_standby_bucket"), isIgnoringBatteryOptimizations = JsonHelper.optBoolean(it, "is_ignoring_battery_optimizations")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            wifiStatus = JsonHelper.optString(input, "WIFI_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Wi-Fi values are stored exactly as found: ip and the link speeds
                            // stay integers, and no address formatting or unit conversion happens
                            // here. frequency and freq are read from two separate keys into two
                            // separate fields.
                            WifiInfo2(bssid = JsonHelper.optString(it, "bssid"), frequency = JsonHelper.optInteger(it, "frequency"), ssid = JsonHelper.optString(it, "ssid"),
                                isHiddenSsid = JsonHelper.optBoolean(it, "is_hidden_ssid"), linkPsd = JsonHelper.optInteger(it, "link_psd"), rssi = JsonHelper.optInteger(it, "rssi"), ip = JsonHelper.optInteger(it, "ip"),
                                supplicantState = JsonHelper.optString(it, "supplicant_state"), capabilities = JsonHelper.optString(it, "capabilities"), centerFq0 = JsonHelper.optInteger(it, "center_fq_0"),
                                centerFq1 = JsonHelper.optInteger(it, "center_fq_1"), channelWidth = JsonHelper.optInteger(it, "channel_width"), freq = JsonHelper.optInteger(it, "freq"),
                                is80211mcResponder = JsonHelper.optBoolean(it, "is_80211mc_responder"), isPasspoint = JsonHelper.optBoolean(it, "is_passpoint"), level = JsonHelper.optInteger(it, "level"),
                                operatorName = JsonHelper.optString(it, "operator_name"), venueName = JsonHelper.optString(it, "venue_name"), scanAge = JsonHelper.optLong(it, "scan_age"),
                                wifiOn = JsonHelper.optBoolean(it, "wifi_on"), wifiStandard = JsonHelper.optInteger(it, "wifi_standard"), subscriptionId = JsonHelper.optInteger(it, "subscription_id"),
                                wifiTxLinkSpeedMbps = JsonHelper.optInteger(it, "wifi_tx_link_speed_mbps"), wifiRxLinkSpeedMbps = JsonHelper.optInteger(it, "wifi_rx_link_speed_mbps"), wifiProvisionerCarrierName = JsonHelper.optString(it, "wifi_provisioner_carrier_name"),
                                wifiCurrentSecurityType = JsonHelper.optInteger(it, "wifi_current_security_type"), wifiInfoString = JsonHelper.optString(it, "wifi_info_string")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            dhcpStatus = JsonHelper.optString(input, "DHCP_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // DHCP addresses, the lease duration and the netmask are read as plain
                            // integers; this mapper does no dotted-notation conversion.
                            DhcpInfo2(
                                dns1 = JsonHelper.optInteger(it,"dns1"), dns2 = JsonHelper.optInteger(it,"dns2"), gateway = JsonHelper.optInteger(it,"gateway"),
                                dhcpIp = JsonHelper.optInteger(it,"dhcp_ip"), leaseDur = JsonHelper.optInteger(it,"lease_dur"), netmask = JsonHelper.optInteger(it,"netmask"),
                                serverAddress = JsonHelper.optInteger(it,"server_address")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            networkCapability = JsonHelper.optString(input, "NETWORK_CAPABILITY")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Each key string must match the one stored in NETWORK_CAPABILITY
                            // exactly, including its case. A mismatched key raises no error; the
                            // optional getter simply finds nothing, and the field gets its
                            // missing-key value. The two bandwidth values are integers, and
                            // capabilities stays one string.
                            NetworkCapabilities2(
                                isCaptivePortal = JsonHelper.optBoolean(it, "is_captive_portal"), isCbsReachable = JsonHelper.optBoolean(it,"is_cbs_reachable"),
                                isDunEmergencyReachable = JsonHelper.optBoolean(it,"is_dun_emergency_reachable"), isEimsEmergencyReachable = JsonHelper.optBoolean(it,"is_eims_emergencyReachable"),
                                isRunningForeground = JsonHelper.optBoolean(it,"is_running_foreground"), isFotaReachable = JsonHelper.optBoolean(it,"is_fota_reachable"),
                                isIaReachable = JsonHelper.optBoolean(it,"is_ia_reachable"), isImsReachable = JsonHelper.optBoolean(it,"is_ims_reachable"),
                                isInternetReachable = JsonHelper.optBoolean(it,"is_internet_reachable"), isMmsReachable = JsonHelper.optBoolean(it,"is_mms_reachable"),
                                isNotCongested = JsonHelper.optBoolean(it,"is_not_congested"), isNotMetered = JsonHelper.optBoolean(it, "is_not_metered"),
                                isNotRestricted = JsonHelper.optBoolean(it,"is_not_restricted"), isNotRoaming = JsonHelper.optBoolean(it,"is_not_roaming"),
                                isNotSuspended = JsonHelper.optBoolean(it,"is_not_suspended"), isNotVpn = JsonHelper.optBoolean(it,"is_not_vpn"),
                                isRcsReachable = JsonHelper.optBoolean(it,"is_rcs_reachable"), isSuplReachable = JsonHelper.optBoolean(it,"is_supl_reachable"),
                                isTrusted = JsonHelper.optBoolean(it,"is_trusted"), isValidated = JsonHelper.optBoolean(it,"is_validated"),
                                isWifiP2pReachable = JsonHelper.optBoolean(it,"is_wifi_p2p_reachable"), isXcapReachable = JsonHelper.optBoolean(it,"is_xcap_reachable"),
                                isTransportBluetooth = JsonHelper.optBoolean(it,"is_transport_bluetooth"), isTransportCellular = JsonHelper.optBoolean(it,"is_transport_cellular"),
                                isTransportEthernet = JsonHelper.optBoolean(it,"is_transport_ethernet"), isTransportLowpan = JsonHelper.optBoolean(it,"is_transport_lowpan"),
                                isTransportVpn = JsonHelper.optBoolean(it,"is_transport_vpn"), isTransportWifi = JsonHelper.optBoolean(it,"is_transport_wifi"),
                                isTransportWifiAware = JsonHelper.optBoolean(it,"is_transport_wifi_aware"), upstreamBandwidthKbps = JsonHelper.optInteger(it, "upstream_bandwidth_kbps"),
                                downstreamBandwidthKbps = JsonHelper.optInteger(it, "downstream_bandwidth_kbps"), isNetworkEnterprise = JsonHelper.optBoolean(it,"is_network_enterprise"),
                                isConnectedToHeadUnit = JsonHelper.optBoolean(it,"is_connected_to_head_unit"),  capabilities = JsonHelper.optString(it, "capabilities")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            batteryStatus = JsonHelper.optString(input, "BATTERY_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // BatteryInfo is built positionally, unlike the other sections. The
                            // order of these thirteen getters must therefore follow the
                            // constructor's parameter order. Several neighbouring arguments share
                            // a type, so swapping two optInteger calls would still compile and
                            // would silently exchange their values.
                            BatteryInfo(JsonHelper.optInteger(it, "current_battery_level"), JsonHelper.optInteger(it, "current_battery_scale"),
                                JsonHelper.optInteger(it, "current_battery_plugged"), JsonHelper.optInteger(it, "current_battery_status"),
                                JsonHelper.optString(it, "current_battery_technology"), JsonHelper.optInteger(it, "current_battery_temperature"),
                                JsonHelper.optInteger(it, "current_battery_health"), JsonHelper.optInteger(it, "current_battery_voltage"),
                                JsonHelper.optBoolean(it, "current_battery_present"), JsonHelper.optLong(it, "battery_current_average"),
                                JsonHelper.optLong(it, "battery_current_now"), JsonHelper.optLong(it, "battery_charge_counter"),
                                JsonHelper.optLong(it, "battery_energy_counter")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            cellInfoGsm = JsonHelper.optString(input, "CELL_INFO_GSM")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // GSM, LTE, CDMA and WCDMA cells each have their own key and model. A
                            // record can carry several of them at once, and each section is
                            // parsed, and fails, independently of the others.
                            GsmCell(
                                gsmCid = JsonHelper.optInteger(it,"gsm_cid"), gsmLac = JsonHelper.optInteger(it,"gsm_lac"),
                                gsmMcc = JsonHelper.optInteger(it,"gsm_mcc"), gsmMnc = JsonHelper.optInteger(it,"gsm_mnc"),
                                gsmArfcn = JsonHelper.optInteger(it,"gsm_arfcn"), gsmBsic = JsonHelper.optInteger(it,"gsm_bsic"),
                                gsmAsu = JsonHelper.optInteger(it,"gsm_asu"), gsmDbm = JsonHelper.optInteger(it,"gsm_dbm"),
                                gsmLevel = JsonHelper.optInteger(it,"gsm_level")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            cellInfoLte = JsonHelper.optString(input, "CELL_INFO_LTE")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // LTE identity and signal values, including the timing advance and the
                            // connection status, are kept as the integers found in the section.
                            LteCell(
                                lteCi = JsonHelper.optInteger(it, "lte_ci"), ltePci = JsonHelper.optInteger(it,"lte_pci"),
                                lteTac = JsonHelper.optInteger(it,"lte_tac"), lteMnc = JsonHelper.optInteger(it,"lte_mnc"),
                                lteMcc = JsonHelper.optInteger(it,"lte_mcc"), lteEarfcn = JsonHelper.optInteger(it,"lte_earfcn"),
                                lteAsu = JsonHelper.optInteger(it,"lte_asu"), lteDbm = JsonHelper.optInteger(it,"lte_dbm"),
                                lteLevel = JsonHelper.optInteger(it,"lte_level"), lteRsrq = JsonHelper.optInteger(it,"lte_rsrq"),
                                lteRssnr = JsonHelper.optInteger(it,"lte_rssnr"), lteTimingAdvance = JsonHelper.optInteger(it,"lte_timing_advance"),
                                lteCellInfoConnectionStatus = JsonHelper.optInteger(it,"lte_cell_info_connection_status")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            cellInfoCdma = JsonHelper.optString(input, "CELL_INFO_CDMA")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // cdma_lat and cdma_lng are read as integers like the other CDMA
                            // values; no scaling to degrees happens here.
                            CdmaCell(
                                cdmaBsid = JsonHelper.optInteger(it,"cdma_bsid"), cdmaSysId = JsonHelper.optInteger(it,"cdma_sys_id"),
                                cdmaNetId = JsonHelper.optInteger(it,"cdma_net_id"), cdmaLat = JsonHelper.optInteger(it,"cdma_lat"),
                                cdmaLng = JsonHelper.optInteger(it,"cdma_lng"), cdmaAsu = JsonHelper.optInteger(it,"cdma_asu"),
                                cdmaDbm = JsonHelper.optInteger(it,"cdma_dbm"), cdmaEcio = JsonHelper.optInteger(it,"cdma_ecio"),
                                cdmaLevel = JsonHelper.optInteger(it,"cdma_level"), cdmaEvdoDbm = JsonHelper.optInteger(it,"cdma_evdo_dbm"),
                                cdmaEvdoEcio = JsonHelper.optInteger(it,"cdma_evdo_ecio"), cdmaEvdoLevel = JsonHelper.optInteger(it,"cdma_evdo_level"),
                                cdmaEvdoSnr = JsonHelper.optInteger(it,"cdma_evdo_snr")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            cellInfoWcdma = JsonHelper.optString(input, "CELL_INFO_WCDMA")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The WCDMA signal keys carry a cs_ prefix in both the JSON and the
                            // model, while the identity keys do not. The key strings must stay
                            // exactly as written to match the stored section.
                            WcdmaCell(
                                wcdmaCid = JsonHelper.optInteger(it, "wcdma_cid"), wcdmaLac = JsonHelper.optInteger(it,"wcdma_lac"),
                                wcdmaMcc = JsonHelper.optInteger(it,"wcdma_mcc"), wcdmaMnc = JsonHelper.optInteger(it,"wcdma_mnc"),
                                wcdmaPsc = JsonHelper.optInteger(it,"wcdma_psc"), wcdmaUarfcn = JsonHelper.optInteger(it,"wcdma_uarfcn"),
                                csWcdmaAsu = JsonHelper.optInteger(it,"cs_wcdma_asu"), csWcdmaDbm = JsonHelper.optInteger(it,"cs_wcdma_dbm"),
                                csWcdmaLevel = JsonHelper.optInteger(it,"cs_wcdma_level")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            simCarrier = JsonHelper.optString(input, "SIM_CARRIER")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // sim_state, sim_group_id_level1 and access_point_name share their
                            // names with TELEPHONY_DATA fields but come from this section's own
                            // text. The two copies on DeviceInfo can therefore differ, or one can
                            // be null while the other is set.
                            SimInfo(
                                simCarrierId = JsonHelper.optInteger(it, "sim_carrier_id"), simCarrierName = JsonHelper.optString(it,"sim_carrier_name"),
                                simSpecificCarrierId = JsonHelper.optInteger(it,"sim_specific_carrier_id"), simSpecificCarrierName = JsonHelper.optString(it,"sim_specific_carrier_name"),
                                simState = JsonHelper.optInteger(it,"sim_state"), simGroupIdLevel1 = JsonHelper.optString(it,"sim_group_id_level1"),
                                accessPointName = JsonHelper.optString(it,"access_point_name")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            lteReflection = JsonHelper.optString(input, "LTE_REFLECTION")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Four optional integers. An empty object {} still yields an
                            // LteSignal, with every field taking the optional getter's missing-key
                            // result.
                            LteSignal(
                                lteRsrpReflection = JsonHelper.optInteger(it, "lte_rsrp_reflection"), lteRsrqReflection = JsonHelper.optInteger(it,"lte_rsrq_reflection"),
                                lteRssnrReflection = JsonHelper.optInteger(it,"lte_rssnr_reflection"), lteCqiReflection = JsonHelper.optInteger(it,"lte_cqi_reflection")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            screenStatus = JsonHelper.optString(input, "SCREEN_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The trailing comma after the last argument is legal Kotlin and
                            // changes nothing.
                            ScreenState(
                                isScreenOn = JsonHelper.optBoolean(it, "is_screen_on"), isScreenLocked = JsonHelper.optBoolean(it,"is_screen_locked"),
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            esimStatus = JsonHelper.optString(input, "ESIM_STATUS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The default eUICC card id is read as an integer, and the OS version
                            // stays a string.
                            EsimInfo(
                                esimIsEnabled = JsonHelper.optBoolean(it, "esim_is_enabled"), esimOsVersion = JsonHelper.optString(it,"esim_os_version"),
                                esimCardIdForDefaultEuicc = JsonHelper.optInteger(it,"esim_card_id_for_default_euicc")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            deviceSettings = JsonHelper.optString(input, "DEVICE_SETTINGS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // Unlike the other sections, DEVICE_SETTINGS uses upper-case inner
                            // keys, and airplane mode is looked up under KEY_IS_AIRPLANE_MODE_ON,
                            // a key that does not follow the property name. A writer using any
                            // other spelling leaves these fields at their missing-key values.
                            MobileSettings(isDataEnabled = JsonHelper.optBoolean(it, "IS_DATA_ENABLED"), preferredNetworkMode = JsonHelper.optInteger(it,"PREFERRED_NETWORK_MODE"),
                                isAdaptiveConnectivityEnabled = JsonHelper.optBoolean(it,"IS_ADAPTIVE_CONNECTIVITY_ENABLED"), isAirplaneModeEnabled =JsonHelper.optBoolean(it, "KEY_IS_AIRPLANE_MODE_ON"),
                                isTethering = JsonHelper.optBoolean(it, "IS_TETHERING")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            cellsInfo = JsonHelper.optString(input, "CELLS_INFO"),
            networkConnectionType = input.optInt("NETWORK_CONNECTION_TYPE", -1),
            signalStrengthFields = JsonHelper.optString(input, "SIGNAL_STRENGTH_FIELDS")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // GSM, CDMA and EVDO measurements are optional integers, the
                            // signal-strength text stays one string, and only signal_strength_time
                            // is read as a long.
                            SignalStrength(
                                gsmBitErrorRate = JsonHelper.optInteger(it, "gsm_bit_error_rate"), gsmSignalStrength = JsonHelper.optInteger(it,"gsm_signal_strength"),
                                cdmaDbm = JsonHelper.optInteger(it,"cdma_dbm"), cdmaEcio = JsonHelper.optInteger(it,"cdma_ecio"), evdoDbm = JsonHelper.optInteger(it,"evdo_dbm"),
                                evdoEcio = JsonHelper.optInteger(it,"evdo_ecio"), evdoSnr = JsonHelper.optInteger(it,"evdo_snr"),
                                signalStrengthString = JsonHelper.optString(it,"signal_strength_string"), signalStrengthTime = JsonHelper.optLong(it, "signal_strength_time")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            dataUsage = DataTraffic.parse(
                JsonHelper.optString(input, "DATA_USAGE"),
            ),
            telephonyDisplayInfo = JsonHelper.optString(input, "TELEPHONY_DISPLAY_INFO")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The display network type and its override stay integer codes with no
                            // mapping to names; the update time is a long.
                            DisplayNetwork(
                                displayNetworkTypeInt = JsonHelper.optInteger(it, "display_network_type_int"), displayOverrideNetworkTypeInt = JsonHelper.optInteger(it,"display_override_network_type_int"),
                                displayNetworkTypeUpdateTime = JsonHelper.optLong(it,"display_network_type_update_time")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            publicIpInfo = JsonHelper.optString(input, "LAST_PUBLIC_IP")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The LAST_PUBLIC_IP key fills publicIpInfo. last_public_ips is held
                            // as one string and is not split into entries.
                            PublicIpInfo(
                                lastPublicIp = JsonHelper.optString(it, "last_public_ip"), lastPublicIpTimestamp = JsonHelper.optLong(it,"last_public_ip_timestamp"),
                                lastPublicIps = JsonHelper.optString(it,"last_public_ips")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            physicalChannelConfig = JsonHelper.optString(input, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The physical channel configuration stays one string; only its
                            // timestamp is read as a typed long.
                            PhysicalChannel(
                                physicalChannelConfigString = JsonHelper.optString(it, "physical_channel_config_string"),
                                physicalChannelConfigTimestamp = JsonHelper.optLong(it,"physical_channel_config_timestamp")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            elapsedRealTime = JsonHelper.optLong(input, "ELAPSED_REAL_TIME"),
            audioMode = input.getInt("AUDIO_MODE"),
            deviceConnection = JsonHelper.optString(input, "DEVICE_CONNECTION")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // connection_id stays text and connection_start_time is a long. Both
                            // are optional, so an empty object still yields a ConnectionInfo.
                            ConnectionInfo(
                                connectionId = JsonHelper.optString(it, "connection_id"),
                                connectionStartTime = JsonHelper.optLong(it,"connection_start_time"),
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                },
            storageInfo =  JsonHelper.optString(input, "DEVICE_INFO")?.takeIf { it.isNotBlank() }
                ?.let {
                    try {
                        JSONObject(it).let {
                            // The DEVICE_INFO key fills storageInfo, not the DeviceInfo being
                            // built, and its inner keys are upper-case like those of
                            // DEVICE_SETTINGS. The four byte counts are longs, so values beyond
                            // the Int range survive.
                            StorageInfo(
                                deviceStorageFreeBytes = JsonHelper.optLong(it, "DEVICE_STORAGE_FREE_BYTES"),
                                deviceStorageUsedBytes = JsonHelper.optLong(it, "DEVICE_STORAGE_USED_BYTES"),
                                deviceRamFreeBytes = JsonHelper.optLong(it, "DEVICE_RAM_FREE_BYTES"),
                                deviceRamUsedBytes = JsonHelper.optLong(it, "DEVICE_RAM_USED_BYTES")
                            )
                        }
                    } catch (_: JSONException) {
                        null
                    }
                }
        )
    }

    /**
     * Starts from the base class object, so the shared metadata keys are already present, then
     * adds this mapper's keys with JSONObject.put, which replaces any earlier value under the same
     * key. Scalars that fromJson reads strictly are written with plain put. Optional values go
     * through putNullable, mostly as the output of the section model's own toJson.
     */
    override fun toJson(input: DeviceInfo): JSONObject {
        return super.toJson(input).apply {
            put("app_version", input.appVersion)
            put("device_sdk_int", input.deviceSdkInt)
            put("app_version", input.appVersion)
            put("CLIENT_VRS_CODE", input.clientVrsCode)
            put("DC_VRS_CODE", input.dcVrsCode)
            put("ANDROID_VRS", input.androidVersionCode)
            put("DB_VRS_CODE", input.dbVrsCode)
            put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
            put("REPORT_CONFIG_ID", input.reportConfigId)
            put("CONFIG_HASH", input.configHash)
            put("COHORT_ID", input.cohortId)
            // Each section is passed either as its model's toJson result or as null when the model
            // holds no section, for example after fromJson dropped an unparseable one.
            JsonHelper.putNullable(this,"SERVICE_STATE",input.serviceState?.toJson())
            JsonHelper.putNullable(this, "PERMISSION_STATE", input.permissionState?.toJson())
            JsonHelper.putNullable(this,"LOCATION_DATA",input.locationData?.toJson())
            // LOCATION_SETTINGS is the only section built inline rather than through a model
            // toJson. Its single flag is wrapped in a new JSONObject and stored as that object's
            // string, under the same location_enabled key that fromJson reads back.
            JsonHelper.putNullable(this,"LOCATION_SETTINGS", input.locationSettings?.let {
                     JSONObject().apply {
                         JsonHelper.putNullable(this,"location_enabled", it.enabled)
                     }.toString()
                }
            )
            JsonHelper.putNullable(this,"SUBSCRIPTIONS",input.subscriptions?.toJson())
            JsonHelper.putNullable(this, "TELEPHONY_DATA", input.telephonyData?.toJson())
            // CELLS_INFO and EXPERIMENTAL are raw strings on the model, so they are written as
            // they are, with no toJson step.
            JsonHelper.putNullable(this, "CELLS_INFO", input.cellsInfo)
            // NETWORK_CONNECTION_TYPE is handed to putNullable like the optional sections,
            // although fromJson always fills it with a number, falling back to -1.
            JsonHelper.putNullable(this,"NETWORK_CONNECTION_TYPE",input.networkConnectionType)
            JsonHelper.putNullable(this, "SYSTEM_STATUS", input.systemStatus?.toJson())
            JsonHelper.putNullable(this, "EXPERIMENTAL", input.experimental)
            JsonHelper.putNullable(this, "WIFI_STATUS", input.wifiStatus?.toJson())
            JsonHelper.putNullable(this, "DHCP_STATUS", input.dhcpStatus?.toJson())
            JsonHelper.putNullable(this, "NETWORK_CAPABILITY", input.networkCapability?.toJson())
            JsonHelper.putNullable(this, "BATTERY_STATUS", input.batteryStatus?.toJson())
            JsonHelper.putNullable(this,"CELL_INFO_GSM",input.cellInfoGsm?.toJson())
            JsonHelper.putNullable(this,"CELL_INFO_LTE",input.cellInfoLte?.toJson())
            JsonHelper.putNullable(this,"CELL_INFO_CDMA",input.cellInfoCdma?.toJson())
            JsonHelper.putNullable(this,"CELL_INFO_WCDMA",input.cellInfoWcdma?.toJson())
            JsonHelper.putNullable(this,"SIM_CARRIER",input.simCarrier?.toJson())
            JsonHelper.putNullable(this,"LTE_REFLECTION",input.lteReflection?.toJson())
            JsonHelper.putNullable(this,"SCREEN_STATUS",input.screenStatus?.toJson())
            JsonHelper.putNullable(this,"ESIM_STATUS",input.esimStatus?.toJson())
            JsonHelper.putNullable(this,"DEVICE_SETTINGS",input.deviceSettings?.toJson())
            JsonHelper.putNullable(this,"SIGNAL_STRENGTH_FIELDS",input.signalStrengthFields?.toJson())
            // DATA_USAGE is written through DataTraffic's toJson, while fromJson reads it back
            // through DataTraffic.parse, so those two must agree on the format.
            JsonHelper.putNullable(this,"DATA_USAGE",input.dataUsage?.toJson())
            JsonHelper.putNullable(this,"TELEPHONY_DISPLAY_INFO",input.telephonyDisplayInfo?.toJson())
            JsonHelper.putNullable(this,"TELEPHONY_PHYSICAL_CHANNEL_CONFIG",input.physicalChannelConfig?.toJson())
            JsonHelper.putNullable(this,"ELAPSED_REAL_TIME",input.elapsedRealTime)
            // AUDIO_MODE uses plain put, matching the strict getInt in fromJson.
            put("AUDIO_MODE",input.audioMode)
            // publicIpInfo goes back under LAST_PUBLIC_IP, the key fromJson reads it from.
            JsonHelper.putNullable(this,"LAST_PUBLIC_IP",input.publicIpInfo?.toJson())
            JsonHelper.putNullable(this,"DEVICE_CONNECTION",input.deviceConnection?.toJson())
            // storageInfo goes back under DEVICE_INFO, the same key fromJson reads it from, so
            // renaming either side alone breaks the pairing.
            JsonHelper.putNullable(this,"DEVICE_INFO",input.storageInfo?.toJson())
        }
    }
}
