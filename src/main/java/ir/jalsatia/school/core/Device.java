/*
 * Builds a device id from the hardware address of the wlan0 network interface, written as
 * upper-case hex.
 */
package ir.jalsatia.school.core;

import java.net.NetworkInterface;
import java.util.Collections;

public class Device {
    public static String UUID() throws Exception {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] bmac = networkInterface.getHardwareAddress();
                if (bmac == null) throw new Exception("Can not detect device id");
                StringBuilder mac = new StringBuilder();
                // Bytes are not zero-padded, so a byte 0x0A gives "A" rather than "0A", and ids
                // can differ in length.
                for (byte bm : bmac) mac.append(Integer.toHexString(bm & 0xFF));
                return mac.toString().toUpperCase();
            }
        } catch (Exception ex) {
            // Any failure, including a missing address, ends as this same exception.
            throw new Exception("Can not detect device id");
        }

        // Reached only when no interface is named wlan0.
        return null;
    }
}
