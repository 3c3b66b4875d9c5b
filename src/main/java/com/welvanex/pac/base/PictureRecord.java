package com.welvanex.pac.base;

/**
 * One row of the picture table or the picture_barcode table. Field names follow the stored
 * columns: nameKey is name_key and sceneId is ScenceId; path is the folder that holds the file
 * called name. Each DBManager query fills only the fields it reads.
 */
public class PictureRecord {
	public String name;
	public String path;
	public String nameKey;
	public String uploadStatus;
	public String tagStatus;
	public String uploadTime;
	public String magicShoot;
	public String ftpIp;
	public String ftpUser;
	public String ftpPassword;
	// picture_barcode only
	public String barcode;
	public String tagUploadStatus;
	public String favorite;
	public String sceneId;
	public String userId;
	public String password;
	public String tagApi;
}
