package com.welvanex.pac.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.welvanex.pac.TestSupport;
import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.utils.UploadEventAdapter;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Auto and manual upload: pictures leave over FTP (port 21) or SFTP (any other port) to real servers on
 * this machine (Apache FtpServer on 127.0.0.1:21, Apache MINA SSHD with SFTP on a free port).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Both servers accept these credentials and AppConfig carries them, so a login succeeds unless
     * a test changes the password on the server side.
     */
    private static final String USER = "station";
    private static final String PASSWORD = "secret";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * New for each test under the TemporaryFolder rule: pictureDir holds the local files, and
     * ftpHome and sftpHome are the server roots where uploaded files are checked.
     */
    private File pictureDir, ftpHome, sftpHome;
    private FtpServer ftpServer;
    private UserManager ftpUsers;
    private SshServer sshd;
    /**
     * The SSH server's authentication threads read this and the test thread changes it, hence
     * volatile; changing it makes later SFTP logins fail or succeed without restarting sshd.
     */
    private volatile String sshPassword = PASSWORD;
    /**
     * Counts refused SFTP logins, so a test can wait until the uploader has really tried SFTP.
     */
    private final AtomicInteger sshFailures = new AtomicInteger();
    /**
     * The listener installed in setUp increments this; the tests expect one event for each picture
     * sent.
     */
    private final AtomicInteger uploadEvents = new AtomicInteger();
    private PictureUploader uploader;

    @Before
    public void setUp() throws Exception {
        pictureDir = tmp.newFolder("pictures");
        ftpHome = tmp.newFolder("ftp");
        sftpHome = tmp.newFolder("sftp");
        TestSupport.clearTables();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        // Kept in a field so setFtpPassword can replace the user while the server runs.
        ftpUsers = new PropertiesUserManagerFactory().createUserManager();
        setFtpPassword(PASSWORD);
        factory.setUserManager(ftpUsers);
        ftpServer = factory.createServer();
        ftpServer.start();

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the operating system choose a free port; the tests read the chosen one with
        // sshd.getPort() after start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Accepts only USER with the current sshPassword and counts every refusal.
        sshd.setPasswordAuthenticator((user, pass, session) -> {
            boolean ok = USER.equals(user) && sshPassword.equals(pass);
            if (!ok) {
                sshFailures.incrementAndGet();
            }
            return ok;
        });
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // SFTP paths resolve under sftpHome, so an uploaded a.jpg appears as sftpHome/a.jpg.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpHome.toPath()));
        sshd.start();

        // Logged in, a scene chosen, online; the FTP setting names this machine.
        CommonUtil.saveLogOut("N", AppApplication.getInstance());
        AppConfig.isSelectLocation = true;
        AppConfig.offlineMode = false;
        setFtpSetting("127.0.0.1:21");
        AppConfig.ftpUser = USER;
        AppConfig.ftpPassword = PASSWORD;
        // Replaces the static upload listener with a counter; tearDown clears it so no later test
        // sees this instance.
        PictureActivity.listener = new UploadEventAdapter() {
            @Override
            public void uploadListener() {
                uploadEvents.incrementAndGet();
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // uploader stays null in tests that never start the loop.
        if (uploader != null) {
            uploader.stopService();
        }
        // These statics outlive the test instance, so they are reset here.
        AppConfig.isSelectLocation = false;
        PictureActivity.listener = null;
        ftpServer.stop();
        sshd.stop(true);
    }

    @Test
    public void autoUploadSendsPendingPicturesOverFtp() throws Exception {
        byte[] a = addPicture("a.jpg", null);
        byte[] b = addPicture("b.jpg", null);

        startLoop();
        // Two rows marked Y means both pictures were handled; the byte checks below then show the
        // server stored them intact.
        await(() -> DBManager.queryCountByUploadStatus("Y") == 2);

        assertArrayEquals(a, Files.readAllBytes(new File(ftpHome, "a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(ftpHome, "b.jpg").toPath()));
        assertEquals(0, DBManager.queryByUnUpload().size());
        // Exactly one listener call for each picture sent.
        assertEquals(2, uploadEvents.get());
    }

    @Test
    public void autoUploadUsesSftpWhenThePortIsNot21() throws Exception {
        // Any port other than 21 selects SFTP; here it is the port sshd chose.
        setFtpSetting("127.0.0.1:" + sshd.getPort());
        byte[] a = addPicture("a.jpg", null);

        startLoop();
        await(() -> DBManager.queryCountByUploadStatus("Y") == 1);

        assertArrayEquals(a, Files.readAllBytes(new File(sftpHome, "a.jpg").toPath()));
        // Confirms the file did not also go over FTP.
        assertFalse(new File(ftpHome, "a.jpg").exists());
        assertEquals(1, uploadEvents.get());
    }

    @Test
    public void manualUploadSendsOnlyTheSelectedPictures() throws Exception {
        // a.jpg's address has no port: the FTP setting's host and port (21) are used.
        byte[] a = addPicture("a.jpg", "127.0.0.1");
        addPicture("b.jpg", "127.0.0.1:21");
        byte[] c = addPicture("c.jpg", "127.0.0.1:" + sshd.getPort());
        // The selection is given by absolute file path; b.jpg is left out to show that unselected
        // rows stay pending.
        ArrayList<String> selected = new ArrayList<>();
        selected.add(new File(pictureDir, "a.jpg").getAbsolutePath());
        selected.add(new File(pictureDir, "c.jpg").getAbsolutePath());

        // As PhotoViewPagerActivity's submit does.
        UploadDispatcher dispatcher = new UploadDispatcher();
        dispatcher.startUploadFile(selected);
        await(() -> DBManager.queryCountByUploadStatus("Y") == 2);

        assertArrayEquals(a, Files.readAllBytes(new File(ftpHome, "a.jpg").toPath()));
        assertArrayEquals(c, Files.readAllBytes(new File(sftpHome, "c.jpg").toPath()));
        List<PictureRecord> pending = DBManager.queryByUnUpload();
        // Only b.jpg, which was never selected, is still pending.
        assertEquals(1, pending.size());
        assertEquals("b.jpg", pending.get(0).name);
        assertFalse(new File(ftpHome, "b.jpg").exists());

        // The same dispatcher takes a second selection once the first batch is handled.
        dispatcher.startUploadFile(new ArrayList<>(List.of(new File(pictureDir, "b.jpg").getAbsolutePath())));
        // Three Y rows: b.jpg has now been sent as well.
        await(() -> DBManager.queryCountByUploadStatus("Y") == 3);
    }

    @Test
    public void refusedLoginLeavesPicturesPendingAndTheLoopRetries() throws Exception {
        // Both servers now reject the password stored in AppConfig.
        setFtpPassword("changed");
        sshPassword = "changed";
        addPicture("a.jpg", "127.0.0.1:21");
        addPicture("b.jpg", "127.0.0.1:" + sshd.getPort());

        startLoop();
        // A refusal on each server shows that both protocols were attempted before the checks
        // below run.
        await(() -> ftpFailures() >= 1 && sshFailures.get() >= 1);

        // A refused login leaves each row pending instead of marking it.
        assertEquals(2, DBManager.queryByUnUpload().size());
        assertEquals(0, DBManager.queryCountByUploadStatus("Y"));
        assertFalse(new File(ftpHome, "a.jpg").exists());
        assertFalse(new File(sftpHome, "b.jpg").exists());

        // Once the servers take the stored password, the next rounds send both.
        setFtpPassword(PASSWORD);
        sshPassword = PASSWORD;
        // The loop is not restarted: its later rounds pick up the same pending rows.
        await(() -> DBManager.queryCountByUploadStatus("Y") == 2);
        assertEquals(0, DBManager.queryByUnUpload().size());
    }

    private void startLoop() {
        // PictureActivity starts the loop on its own thread while autoUpload is on.
        uploader = new PictureUploader();
        // Runs uploadFile on a separate thread so the test thread can poll; the field lets
        // tearDown stop it.
        new Thread(uploader::uploadFile, "upload").start();
    }

    private static void setFtpSetting(String url) {
        AppConfig.ftpUrl = url;
        String[] parts = url.split(":");
        AppConfig.ftpHost = parts[0];
        AppConfig.ftpPort = Integer.parseInt(parts[1]);
    }

    private void setFtpPassword(String password) throws Exception {
        // Saving a user of the same name again replaces the stored one, which is how the
        // refused-login test changes the password during the test.
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(password);
        user.setHomeDirectory(ftpHome.getPath());
        List<Authority> rights = new ArrayList<>();
        // Without WritePermission the FTP server refuses to store files for this user.
        rights.add(new WritePermission());
        user.setAuthorities(rights);
        ftpUsers.save(user);
    }

    private int ftpFailures() {
        // Failed FTP logins since the server started, read from DefaultFtpServer's statistics,
        // which the FtpServer interface does not offer.
        return ((DefaultFtpServer) ftpServer).getServerContext().getFtpStatistics().getTotalFailedLoginNumber();
    }

    /** A pending picture file and its row; user, password and a null address come from the FTP setting. */
    private byte[] addPicture(String name, String ftpIp) throws Exception {
        // The size differs by name, e.g. 'a' (97) gives 70,097 bytes, and seeding from the name
        // makes the content repeatable, so a mix-up between files fails the byte comparison.
        byte[] data = new byte[70_000 + name.charAt(0)];
        new Random(name.hashCode()).nextBytes(data);
        Files.write(new File(pictureDir, name).toPath(), data);
        PictureRecord record = new PictureRecord();
        record.name = name;
        record.path = pictureDir.getAbsolutePath();
        record.nameKey = "today_" + name;
        // Status N marks the row pending; the tests count rows that turn to Y.
        record.uploadStatus = "N";
        record.tagStatus = "N";
        record.magicShoot = "N";
        record.ftpIp = ftpIp;
        DBManager.addPicture(record);
        return data;
    }

    /** Waits for the background uploads, running the main looper meanwhile (UploadDispatcher's handler). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done, 40_000);
    }
}
