package com.welvanex.stubs.camera;

/*
 * Stand-in for a USB still-image camera spoken to over MTP: a Robolectric shadow of
 * android.mtp.MtpDevice that serves the files under one or more folders (one folder = one storage)
 * as MTP objects, plus plugIn(), which builds the camera's UsbDevice (still-image interface
 * 6/1/1) and attaches it through Robolectric's own ShadowUsbManager. Folders are associations
 * (0x3001), .jpg/.jpeg files EXIF/JPEG objects (0x3801); sizes and dates are the files' own;
 * importFile copies the file, deleteObject deletes it. A camera that is no longer in the
 * UsbManager's device list, or a closed session, answers nothing, as a pulled camera does.
 * Register it with @Config(shadows = ShadowMtpCamera.class).
 */

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(MtpDevice.class)
public class ShadowMtpCamera {
	private static final int FORMAT_ASSOCIATION = 0x3001;
	private static final int FORMAT_UNDEFINED = 0x3000;
	private static final int FORMAT_EXIF_JPEG = 0x3801;
	/** PTP: parent 0 lists every object of a storage, 0xFFFFFFFF only those at its root. */
	private static final int ROOT = 0xFFFFFFFF;

	/** storage folders of each attached camera, by USB device name */
	private static final Map<String, File[]> STORAGES = new HashMap<>();
	private static final Map<File, Integer> HANDLES = new HashMap<>();
	private static final Map<Integer, File> OBJECTS = new HashMap<>();
	private static int nextHandle = 1;

	@RealObject
	private MtpDevice realDevice;
	private boolean open;

	/**
	 * Attaches a camera serving these folders (one storage each) and returns its UsbDevice.
	 */
	public static synchronized UsbDevice plugIn(int vendorId, boolean permitted, File... storages) {
		UsbConfiguration config = new UsbConfiguration(1, "PTP", 0xC0, 250);
		UsbInterface still = new UsbInterface(0, 0, "Still Image", 6, 1, 1);
		// bulk in, bulk out and interrupt in, as a PTP camera has them
		still.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0),
				new UsbEndpoint(0x83, 3, 8, 9)});
		config.setInterfaces(new Parcelable[]{still});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + (STORAGES.size() + 2), vendorId, 0x3200,
				0, 0, 0, "Camera maker", "Digital camera", "1.00", new UsbConfiguration[]{config}, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Default() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		STORAGES.put(device.getDeviceName(), storages);
		org.robolectric.Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
		return device;
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** This camera's storage folders while it is attached and its session open, else null. */
	private File[] storages() {
		String name = realDevice.getDeviceName();
		return open && usbManager().getDeviceList().containsKey(name) ? STORAGES.get(name) : null;
	}

	@Implementation
	protected boolean open(UsbDeviceConnection connection) {
		open = connection != null && STORAGES.containsKey(realDevice.getDeviceName());
		return storages() != null;
	}

	@Implementation
	protected void close() {
		open = false;
	}

	@Implementation
	protected int[] getStorageIds() {
		File[] roots = storages();
		if (roots == null) {
			return null;
		}
		int[] ids = new int[roots.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = storageId(i);
		}
		return ids;
	}

	@Implementation
	protected MtpStorageInfo getStorageInfo(int storageId) {
		File root = storage(storageId);
		if (root == null) {
			return null;
		}
		MtpStorageInfo info = ReflectionHelpers.callConstructor(MtpStorageInfo.class);
		ReflectionHelpers.setField(info, "mStorageId", storageId);
		ReflectionHelpers.setField(info, "mMaxCapacity", root.getTotalSpace());
		ReflectionHelpers.setField(info, "mFreeSpace", root.getUsableSpace());
		ReflectionHelpers.setField(info, "mDescription", "Storage " + (storageId >>> 16));
		ReflectionHelpers.setField(info, "mVolumeIdentifier", root.getName());
		return info;
	}

	@Implementation
	protected int[] getObjectHandles(int storageId, int format, int objectHandle) {
		File root = storage(storageId);
		if (root == null) {
			return null;
		}
		List<File> found = new ArrayList<>();
		if (objectHandle == 0) {
			collect(root, true, found);
		} else if (objectHandle == ROOT) {
			collect(root, false, found);
		} else {
			File parent = object(objectHandle);
			if (parent != null && parent.isDirectory() && storageOf(parent) == root) {
				collect(parent, false, found);
			}
		}
		List<Integer> handles = new ArrayList<>();
		for (File file : found) {
			if (format == 0 || format == formatOf(file)) {
				handles.add(handleOf(file));
			}
		}
		int[] result = new int[handles.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = handles.get(i);
		}
		return result;
	}

	@Implementation
	protected MtpObjectInfo getObjectInfo(int objectHandle) {
		File file = object(objectHandle);
		if (file == null) {
			return null;
		}
		File root = storageOf(file);
		int storageIndex = Arrays.asList(storages()).indexOf(root);
		File parent = file.getParentFile();
		return new MtpObjectInfo.Builder()
				.setObjectHandle(objectHandle)
				.setStorageId(storageId(storageIndex))
				.setFormat(formatOf(file))
				.setAssociationType(file.isDirectory() ? 1 : 0)
				.setCompressedSize(file.isDirectory() ? 0 : file.length())
				.setParent(parent.equals(root) ? 0 : handleOf(parent))
				.setName(file.getName())
				.setDateCreated(file.lastModified())
				.setDateModified(file.lastModified())
				.build();
	}

	@Implementation
	protected boolean importFile(int objectHandle, String destPath) {
		File file = object(objectHandle);
		if (file == null || file.isDirectory()) {
			return false;
		}
		try {
			Files.copy(file.toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected boolean deleteObject(int objectHandle) {
		File file = object(objectHandle);
		if (file == null || !file.delete()) {
			return false;
		}
		synchronized (ShadowMtpCamera.class) {
			OBJECTS.remove(HANDLES.remove(file));
		}
		return true;
	}

	private static int storageId(int index) {
		return ((index + 1) << 16) | 1;
	}

	private File storage(int storageId) {
		File[] roots = storages();
		int index = (storageId >>> 16) - 1;
		return roots != null && (storageId & 0xFFFF) == 1 && index >= 0 && index < roots.length ? roots[index] : null;
	}

	/** The storage folder holding this file, or null. */
	private File storageOf(File file) {
		for (File root : storages()) {
			for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(root)) {
					return root;
				}
			}
		}
		return null;
	}

	/** A handle's file while it exists on an attached camera. */
	private File object(int objectHandle) {
		File file;
		synchronized (ShadowMtpCamera.class) {
			file = OBJECTS.get(objectHandle);
		}
		return file != null && file.exists() && storages() != null && storageOf(file) != null ? file : null;
	}

	/** Children of dir in name order; with deep, each folder followed by its own contents. */
	private static void collect(File dir, boolean deep, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			out.add(child);
			if (deep && child.isDirectory()) {
				collect(child, true, out);
			}
		}
	}

	private static synchronized int handleOf(File file) {
		Integer handle = HANDLES.get(file);
		if (handle == null) {
			handle = nextHandle++;
			HANDLES.put(file, handle);
			OBJECTS.put(handle, file);
		}
		return handle;
	}

	private static int formatOf(File file) {
		if (file.isDirectory()) {
			return FORMAT_ASSOCIATION;
		}
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") ? FORMAT_EXIF_JPEG : FORMAT_UNDEFINED;
	}
}
