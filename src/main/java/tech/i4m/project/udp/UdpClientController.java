/*
 * Sends commands to the ecu through UdpClient and keeps a heartbeat going. While started, a task
 * runs every second and sends a refreshData command only when send() has sent nothing for more
 * than a second. Because send() records the time of each call, regular traffic holds the heartbeat
 * back.
 */
package tech.i4m.project.udp;

import android.os.SystemClock;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tech.i4m.project.ecu.EcuCommandBuilder;

public class UdpClientController {
    private final ScheduledExecutorService scheduledExecutorService;
    private final UdpClient udpClient;
    /**
     * Written by send() on callers' threads and read by the scheduled task; volatile makes each
     * new time visible to the task.
     */
    private volatile long timeLastMessageWasSentInMillis = 0;
    private ScheduledFuture<?> heartbeatFuture;
    public UdpClientController(ScheduledExecutorService scheduledExecutorService, UdpClient udpClient) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.udpClient = udpClient;
    }

    public void startHeartbeat() {
        // The first check runs with no initial delay, and later checks start 1000 ms after the
        // previous one ends. Example: if the last send was 400 ms ago, nothing is sent; at 1200
        // ms, a refresh goes out.
        heartbeatFuture = scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long nowInMillis = SystemClock.elapsedRealtime();
            long timeSinceLastMessageInMillis = nowInMillis - timeLastMessageWasSentInMillis;
            if (timeSinceLastMessageInMillis > 1000) {
                udpClient.send(EcuCommandBuilder.refreshData());
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing if startHeartbeat was never called; cancel(true) also interrupts a check that
     * is running.
     */
    public void stopHeartbeat() {
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(true);
        }
    }

    public void send(byte[] buffer) {
        udpClient.send(buffer);
        timeLastMessageWasSentInMillis = SystemClock.elapsedRealtime();
    }
}
