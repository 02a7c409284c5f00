/*
 * Holds one detected beacon's MAC, UUID and major and minor numbers, plus the time it was last
 * seen, which notInRange compares against the current clock.
 */
package com.Renrivo.android.slitte.data.model;

public class SlitteBeacon {

	//MAC and UUID
	private String m_mac;
	private String m_uuid; 
	private long m_lastfound;
	private int m_major;
	private int m_minor;
	/**
	 * This second major and minor pair starts at -1 until a setter assigns it.
	 */
	private int m_tobitMajor = -1;
	private int m_tobitMinor = -1;

	public SlitteBeacon(String mac, String uuid, int major, int minor) {
		m_mac = mac;
		m_uuid = uuid;
		m_major = major;
		m_minor = minor;
	}

	public void setLastFound(long timestamp) {
		m_lastfound = timestamp;
	}

	public long getLastFound() {
		return m_lastfound;
	}

	public String getMac() {
		return m_mac;
	}

	public String getUUID() {
		return m_uuid;
	}

	public int getMinor() {
		return m_minor;
	}

	public void setMinor(int minor) {
		this.m_minor = minor;
	}

	public int getMajor() {
		return m_major;
	}

	public void setMajor(int major) {
		this.m_major = major;
	}


	public int getTobitMinor() {
		return m_tobitMinor;
	}

	public void setTobitMinor(int tobitMinor) {
		this.m_tobitMinor = tobitMinor;
	}

	public int getTobitMajor() {
		return m_tobitMajor;
	}

	public void setTobitMajor(int tobitMajor) {
		this.m_tobitMajor = tobitMajor;
	}

	public boolean notInRange() {
		long now = System.currentTimeMillis();
		// More than 40000 ms (40 seconds) since the last sighting counts as out of range. A beacon
		// whose last-found time was never set holds 0, so it is always out of range.
		if (now - m_lastfound > 40000) {
			return true;
		}
		return false;
	}
}
