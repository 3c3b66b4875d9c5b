package com.welvanex.pac.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * One SSH session with its SFTP channel, opened by password. The station has no known_hosts, so
 * the server's host key is accepted as offered.
 */
public class SftpConnection {
    private static final int TIMEOUT_MS = 15_000;
    private Session session;
    private ChannelSftp channel;

    /**
     * Opens a new session and SFTP channel (closing any earlier pair first). Login lands in the
     * user's home directory, where put() with a bare name stores the file.
     */
    public ChannelSftp getChannel(String host, int port, String user, String pass) throws Exception {
        closeChannel();
        session = new JSch().getSession(user, host, port);
        session.setPassword(pass);
        session.setConfig("StrictHostKeyChecking", "no");
        session.setConfig("PreferredAuthentications", "password");
        session.setTimeout(TIMEOUT_MS);
        session.connect(TIMEOUT_MS);
        channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect(TIMEOUT_MS);
        return channel;
    }

    public void closeChannel() {
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }
}
