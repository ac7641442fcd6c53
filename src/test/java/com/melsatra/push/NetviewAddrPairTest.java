/*
 * Checks NetviewAddrPair on plain input: parsing "address:port", toString, and the binary form
 * both ways. It also checks that text without a port, with two colons, or with a non-numeric port
 * is refused.
 */
package com.melsatra.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belvenix.net.NetviewAddrPair;

import org.junit.Test;

/** NetviewAddrPair, a public class the app does not call yet: plain calls. */
public class NetviewAddrPairTest {

    @Test
    public void anAddressRoundTripsAndBadTextIsRefused() {
        NetviewAddrPair pair = NetviewAddrPair.getInstance("192.168.200.250:40000");
        assertEquals("192.168.200.250", pair.addr);
        assertEquals(40000, pair.port);
        assertEquals("192.168.200.250:40000", pair.toString());
        byte[] binary = pair.toBinary();
        // Eight bytes: the four address octets, two zero bytes, then the port big-endian, where
        // 40000 = 0x9C40 gives 0x9C, 0x40.
        assertArrayEquals(new byte[] { (byte) 192, (byte) 168, (byte) 200, (byte) 250, 0, 0, (byte) 0x9c, 0x40 }, binary);
        assertEquals("192.168.200.250:40000", new NetviewAddrPair().fromBinary(binary).toString());

        assertNull(NetviewAddrPair.getInstance("192.168.1.1"));
        assertNull(NetviewAddrPair.getInstance("a:1:2"));
        assertFalse(new NetviewAddrPair().parse("host:port"));
    }
}
