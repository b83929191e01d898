/*
 * Exposes the fields of the Wi-Fi DHCP lease. Each getter fetches a fresh DhcpInfo through
 * getDhcpInfo and boxes one of its int fields. Because each call re-reads, values from separate
 * getters may belong to different leases. Every getter returns null when the permission check
 * fails or no WifiManager was supplied, and addresses come back as the raw ints DhcpInfo stores.
 */
package deviceinfo;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import permissions.PermissionChecker;

/**
 * Wifi-scoped DHCP info access backed by {@link WifiManager#getDhcpInfo()}.
 *
 * @param wifiManager Wifi manager exposing DHCP info when permitted.
 * @param permissions permission checker gating the read.
 */
public class DhcpInfoReader implements DhcpData {
    public final WifiManager wifiManager;
    public final PermissionChecker permissions;

    public DhcpInfoReader(WifiManager wifiManager, PermissionChecker permissions) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
    }

    @Override
    public Integer getIpAddress() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        // The int field is read only after the null check, so a missing DhcpInfo never causes a
        // NullPointerException.
        return dhcpInfo == null ? null : dhcpInfo.ipAddress;
    }

    @Override
    public Integer getNetmask() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.netmask;
    }

    @Override
    public Integer getLeaseDuration() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.leaseDuration;
    }

    @Override
    public Integer getGateway() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.gateway;
    }

    @Override
    public Integer getDns2() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.dns2;
    }

    @Override
    public Integer getDns1() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.dns1;
    }

    @Override
    public Integer getServerAddress() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.serverAddress;
    }

    /**
     * Lint cannot see the PermissionChecker test below, hence the suppression; a null from here
     * becomes null from every getter.
     */
    @SuppressLint("MissingPermission")
    public final DhcpInfo getDhcpInfo() {
        if (permissions.hasWifiStatePermission() && wifiManager != null) {
            return wifiManager.getDhcpInfo();
        }
        return null;
    }
}
