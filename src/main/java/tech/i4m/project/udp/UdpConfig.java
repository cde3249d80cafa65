package tech.i4m.project.udp;

public class UdpConfig {
    // fixed address and port of the ecu
    public static final String ADDRESS_NAME = "192.168.50.50";
    /**
     * Used as both the local bind port and the ecu's destination port.
     */
    public static final int PORT = 3334;
}
