/*
 * Sends a raw byte buffer; UdpClient implements it by sending a datagram to the ecu.
 */
package tech.i4m.project.udp;

public interface Client {
    void send(byte[] buffer);
}
