/*
 * Listens for datagrams from the ecu on a background executor and hands each one to the
 * UdpRxHandler, publishing CONNECTED or DISCONNECTED status. start() marks the server active and
 * queues connect(), which binds a socket to the shared port and loops on receive while the server
 * is active. A receive timeout or other I/O error publishes DISCONNECTED, and if the server should
 * still be running, connect() restarts it. stop() clears the flag and closes the socket, which
 * ends a blocked receive with an IOException.
 */
package tech.i4m.project.udp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

import tech.i4m.project.utils.I4mObservable;

public class UdpServer {
    private final Executor executor;
    private final I4mObservable<UdpServerStatus> serverStatusObservable = new I4mObservable<>();
    private UdpRxHandler rxHandler;
    private DatagramSocket datagramSocket;
    private boolean serverActive = false;

    public UdpServer(Executor executor) {
        this.executor = executor;
    }

    public UdpRxHandler getRxHandler() {
        return rxHandler;
    }

    public I4mObservable<UdpServerStatus> getServerStatusObservable() {
        return serverStatusObservable;
    }

    public void setRxHandler(UdpRxHandler rxHandler) {
        this.rxHandler = rxHandler;
    }

    public synchronized void start() {
        // Stops a second listening loop from being queued while one is active.
        if (serverActive) { return; }
        serverActive = true;

        // run on the executor so we don't block the main thread
        executor.execute(this::connect);
    }

    public synchronized void stop() {
        serverActive = false;
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }

    /**
     * stop() clears the flag first, so the following start() passes its guard and queues a fresh
     * connect().
     */
    private void restart() {
        stop();
        start();
    }

    private void connect() {
        try {
            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(true);
            datagramSocket.bind(new InetSocketAddress(UdpConfig.PORT));
            // If nothing arrives within 7 seconds, receive throws SocketTimeoutException, an
            // IOException, which leads to DISCONNECTED and a restart.
            datagramSocket.setSoTimeout(7 * 1000); // 7 seconds

            byte[] incomingBufferBytes = new byte[4096];
            InetAddress inetAddress = InetAddress.getByName(UdpConfig.ADDRESS_NAME);
            // One packet and its buffer are reused for every receive; each receive overwrites the
            // packet's sender address and length.
            DatagramPacket lastRx = new DatagramPacket(incomingBufferBytes, incomingBufferBytes.length, inetAddress, UdpConfig.PORT);

            while (serverActive) {
                datagramSocket.receive(lastRx);
                // only the ecu at its fixed address is a source of work and settings data
                if (!inetAddress.equals(lastRx.getAddress())) { continue; }
                serverStatusObservable.setValue(UdpServerStatus.CONNECTED);
                if (rxHandler != null) {
                    rxHandler.handleUdpMessage(incomingBufferBytes, lastRx.getLength());
                }
            }
        } catch (IOException ioException) {
            Log.i("UdpServer", "server fucked: " + ioException);
            serverStatusObservable.setValue(UdpServerStatus.DISCONNECTED);
        } finally {
            // keep retrying while the server is meant to be running
            if (serverActive) {
                // Runs on the executor thread: it closes the old socket and queues a new connect()
                // call.
                restart();
            }
        }
    }
}
