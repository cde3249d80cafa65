package tech.i4m.project.udp;

/**
 * Set only by the receive loop: CONNECTED for each accepted datagram, DISCONNECTED on any I/O
 * failure.
 */
public enum UdpServerStatus {
    CONNECTED,
    DISCONNECTED // aka stopped or still-trying-to-connect
}
