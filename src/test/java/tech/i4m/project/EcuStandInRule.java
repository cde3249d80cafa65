package tech.i4m.project;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ecu.EcuStandIn;

/**
 * Runs the ECU stand-in on the loopback address the tests point the app at (i4m.ecu.address) for
 * one test. Robolectric ends each test's Application with onTerminate, which stops its UDP server.
 */
public class EcuStandInRule extends ExternalResource {
    public EcuStandIn ecu;

    @Override
    protected void before() throws Throwable {
        ecu = new EcuStandIn(System.getProperty("i4m.ecu.address", EcuStandIn.DEFAULT_BIND_ADDRESS));
        ecu.start();
    }

    @Override
    protected void after() {
        ecu.stop();
    }

    /**
     * Runs the main looper, with its clock kept in step with real time (the heartbeat reads it),
     * until the condition holds, for at most the given seconds.
     */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) { return true; }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
