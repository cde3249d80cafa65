package tech.i4m.project.udp;

public class UdpConfig {
    // address of the ecu: the fixed address unless the setting i4m.ecu.address names another
    public static final String ADDRESS_NAME = System.getProperty("i4m.ecu.address", "192.168.50.50");
    /**
     * Used as both the local bind port and the ecu's destination port.
     */
    public static final int PORT = 3334;
}
