package tech.i4m.project.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

public class UdpClient implements Client {
    private final Executor executor;

    public UdpClient(Executor executor) {
        this.executor = executor;
    }

    /**
     * The buffer is read later on the executor, so callers must not change it after calling send.
     */
    @Override
    public void send(byte[] buffer) {
        // run on the executor so we don't block the main thread
        executor.execute(() -> {
            // I/O failures drop the datagram silently.
            // A fresh socket per send, bound to the same local port the server listens on;
            // reuse address lets both bind. It is closed on the error paths too.
            try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                datagramSocket.setReuseAddress(true);
                datagramSocket.bind(new InetSocketAddress(UdpConfig.PORT));
                InetAddress inetAddress = InetAddress.getByName(UdpConfig.ADDRESS_NAME);
                DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length, inetAddress, UdpConfig.PORT);
                datagramSocket.send(datagramPacket);
            } catch (IOException ignored) { }
        });
    }
}
