package com.pelnovel.quickkvpn.utils;

import com.pelnovel.quickkvpn.pojo.api_response_pojo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Measures the round trip to a server with one echo request.
 */
public class PingUtil {
    /**
     * Milliseconds isReachable waits, so a silent server blocks the calling thread for up to 3 s.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Milliseconds until the server's IP answered; one that doesn't answer, or can't be resolved,
     * gives 10000, so it is never the best.
     */
    public static float ping(api_response_pojo server) {
        try {
            // Resolving a name is network work and throws off the catch on the main thread, so
            // callers use a worker thread.
            InetAddress address = InetAddress.getByName(server.getServer_ip());
            long start = System.nanoTime();
            if (address.isReachable(TIMEOUT)) {
                // For example, 12,000,000 ns elapsed gives 12.0 ms.
                return (System.nanoTime() - start) / 1000000f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 10000;
    }
}
