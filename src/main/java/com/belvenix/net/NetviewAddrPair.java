/*
 * Holds a host string and a port number, and converts that pair to and from two forms: text in
 * "host:port" form and an 8-byte array of four IPv4 octets followed by a big-endian port.
 */
package com.belvenix.net;

public class NetviewAddrPair {
	public String addr;
	public int port;
	
	public NetviewAddrPair() {
		this.addr = null;
	}
	
	public NetviewAddrPair(String _addr, int _port) {
		this.addr = _addr;
		this.port = _port;
	}
	
	public static NetviewAddrPair getInstance(String _name) {
		if (_name == null) {
			return null;
		}
		else {
			NetviewAddrPair pair = new NetviewAddrPair();
			if (!pair.parse(_name)) {
				return null;
			} else {
				return pair;
			}
		}
	}
	
	public boolean parse(String _content) {
		String[] tmp = _content.split(":");
		if (tmp == null) {
			return false;
		}
		if (tmp.length != 2) {
			return false;
		}
		else {
			addr = tmp[0];
			try {
				port = Integer.parseInt(tmp[1]);
				return true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			
		}
		
	}
	
	public String toString() {
		if (addr == null) {
			return null;
		}
		else {
			return (addr + ":" + port);
		}
	}


	/**
	 * Produces an empty array unless addr splits into exactly four numeric parts. Port 8080 is
	 * written as 0, 0, 31, 144.
	 */
	public byte[] toBinary() {
		byte[] ret = new byte[0];
		if (addr != null) {
			String[] addrs = addr.split("\\.");
			if (addrs != null && addrs.length == 4) {
				ret = new byte[8];
				try {
					ret[0] = Integer.valueOf(addrs[0]).byteValue();
					ret[1] = Integer.valueOf(addrs[1]).byteValue();
					ret[2] = Integer.valueOf(addrs[2]).byteValue();
					ret[3] = Integer.valueOf(addrs[3]).byteValue();
					ret[4] = (byte)((port >> 24) & 0xFF);
					ret[5] = (byte)((port >> 16) & 0xFF);
					ret[6] = (byte)((port >> 8) & 0xFF);
					ret[7] = (byte)((port >> 0) & 0xFF);
				}
				catch (Exception ex) {
					ret = new byte[0];
				}
			}
		}

		return ret;
	}

	public NetviewAddrPair fromBinary(byte[] src) {
		if (src != null && src.length == 8) {
			try {
				// The & 0xFF mask undoes Java's signed byte, turning -64 back into 192.
				addr =
						String.valueOf(src[0] & 0xFF)
								+ "." + String.valueOf(src[1] & 0xFF)
								+ "." + String.valueOf(src[2] & 0xFF)
								+ "." + String.valueOf(src[3] & 0xFF);
				port = 0;
				port += (src[4] << 24) & 0xFF000000;
				port += (src[5] << 16) & 0x00FF0000;
				port += (src[6] << 8) & 0x0000FF00;
				port += (src[7] << 0) & 0x000000FF;
			} catch (Exception ex) {

			}
		}

		return this;
	}

}
