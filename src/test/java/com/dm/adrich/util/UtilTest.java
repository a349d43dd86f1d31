/*
 * Checks IPUtil's host lookups and NettyResourceUtil's access to the settings.
 */
package com.dm.adrich.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void hostIpListHoldsNoLoopbackAndNoIpv6() {
		for (String ip : IPUtil.getHostIpList()) {
			// A colon marks an IPv6 address and a 127. prefix marks a loopback one.
			assertFalse(ip, ip.contains(":") || ip.startsWith("127."));
		}
		assertTrue(IPUtil.getFullNameAndIP().contains(IPUtil.getHostName()));
	}

	@Test
	public void settingsGiveEmptyForAMissingKeyAndTheDefaultForAMissingOrBlankOne() {
		assertEquals("adrich", NettyResourceUtil.getValue("serverGroupID"));
		// The one-argument form gives an empty string for a missing key. The two-argument form
		// falls back to the default both for a missing key and for a blank value such as
		// blank.key.
		assertEquals("", NettyResourceUtil.getValue("no.such.key"));
		assertEquals("adrich", NettyResourceUtil.getValue("serverGroupID", "default"));
		assertEquals("default", NettyResourceUtil.getValue("no.such.key", "default"));
		assertEquals("default", NettyResourceUtil.getValue("blank.key", "default"));
		// Reads a key from another resource, named by the first argument, here log4j.
		assertEquals("DEBUG", NettyResourceUtil.getResourceParamerValue("log4j", "log4j.logger.com.dm.adrich"));
		assertEquals("", NettyResourceUtil.getResourceParamerValue("log4j", "no.such.key"));
	}
}
