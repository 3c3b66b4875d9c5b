package com.welvanex.pac;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the JVM's file system providers before any Robolectric sandbox exists. sshd-sftp (the SFTP
 * test server) registers one, and loaded first from inside a sandbox it mixes the two class loaders.
 */
public class LoadFileSystemsFirst extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		FileSystemProvider.installedProviders();
	}
}
