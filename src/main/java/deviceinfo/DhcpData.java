package deviceinfo;

/**
 * Reader for the DHCP facts of the Wi-Fi connection, as the platform's packed ints.
 */
public interface DhcpData {
    Integer getIpAddress();

    Integer getNetmask();

    Integer getLeaseDuration();

    Integer getGateway();

    Integer getDns2();

    Integer getDns1();

    Integer getServerAddress();
}
