/*
 * Helpers for the upload folder and for files. They prune the upload root by modification day,
 * create directories, name day folders as yyyy-MM-dd, copy files in chunks through NIO channels,
 * and read or write a JSON text file. deleteFileByDaysLater builds its kept day names with
 * getBeforeDayDir and compares each file's modification day, taken from
 * DateUtils.getCurDate(long), against them. Both use yyyy-MM-dd in the default zone, so those
 * formats must stay identical. Copy, read, write and directory-creation failures are printed or
 * logged rather than thrown.
 */
package com.welvanex.pac.base;

import android.util.Log;

import com.tools.util.Log2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FileUtils
{

    /**
     * 删除上传根目录中修改日期不在最近指定天数内的文件
     *
     * @param day 保留的天数
     */
    public static void deleteFileByDaysLater(int day)
    {
        Log.i("FileUtils","==>>delete file deleteFileByDaysLater()");
        ArrayList<String> dirs = new ArrayList<>();
        for (int i = 0; i < day; i++)
        {
            // Collects day names from today (i=0) back to day-1 days ago, so with day=3 files last
            // modified today, yesterday or the day before are kept. For day 0 or less the list
            // stays empty, the inner loop never runs, outdated stays false and nothing is deleted.
            dirs.add(getBeforeDayDir(i));
        }
        File file = getFile(CommonUtil.getUploadRoot());
        // listFiles returns null when the root is missing or not a directory, and then nothing is
        // deleted. Only direct children are examined, so a subfolder counts as one entry.
        File fileListAll[] = file.listFiles();
        String modifiedDate = null;
        if (fileListAll != null && fileListAll.length > 0)
        {

            for (File f : fileListAll)
            {
                // A file is marked outdated only after it fails to match every kept day; a match
                // breaks out with outdated false.
                boolean outdated = false;
                for (String dir : dirs)
                {
                    modifiedDate = DateUtils.getCurDate(f.lastModified());
                    if (modifiedDate.equals(dir))
                    {
                        outdated = false;
                        break;
                    }
                    outdated = true;
                }
                if (outdated)
                {
                    FileDeleter.delete(f);
                }

            }
        }

    }

    /**
     * 根据指定路径获取File
     *
     * @param path
     * @return
     */
    public static File getFile(String path)
    {
        return new File(path);
    }

    /**
     * 在指定的路径中生成文件夹
     *
     * @param path 文件的路径
     * @return isSuccess
     */
    public static boolean createDirFile(String path)
    {

        boolean isSuccess = false;
        File file = null;
        try
        {
            file = new File(path);
            if (!file.exists())
            {
                // mkdirs also creates missing parents. isSuccess stays false when the directory
                // already exists, so false does not always mean failure.
                isSuccess = file.mkdirs();// 新建根目录
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log2.i("Exception: " + e.getMessage());
        }
        Log2.i("createFile: " + path + " state: " + isSuccess);
        return isSuccess;

    }

    /**
     * 获取当前天文件夹
     */
    public static String todayDir()
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    }

    /**
     * 获取昨天文件夹
     */
    public static String yesterdayDir()

    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Setting the day of month one lower relies on the lenient Calendar: day 0 rolls back to
        // the previous month's last day, and month and year adjust as needed.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        return sdf.format(calendar.getTime());

    }

    /**
     * 获取前几天文件夹
     *
     * @param daysAgo 第几天
     */
    public static String getBeforeDayDir(int daysAgo)

    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The same roll-back works for any count, and daysAgo 0 is today. On the 2nd, daysAgo 5
        // gives day -3, which is the 27th of a preceding 30-day month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - daysAgo);
        return sdf.format(calendar.getTime());

    }

    // 确保上传目录存在
    public static void uploadDirCheck()
    {

        File uploadDir = new File(AppState.uploadDir);
        if (!uploadDir.exists())
        {
            // mkdirs creates parents too; its boolean result is not passed back to the caller.
            uploadDir.mkdirs();
        }

    }

    /**
     * 提升文件复制效率（java NIO）
     *
     * @param src
     * @param dest
     */
    public static void channelCopy(File src, File dest)
    {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try
        {
            // initial relative parameters
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dest);
            in = fi.getChannel();// 得到对应的文件通道
            out = fo.getChannel();// 得到对应的文件通道
            // 分段读取文件，2M循环读取源文件，写入目标文件
            int maxCount = 1024 * 2048;
            // read may fill less than the buffer; the next pass continues from the new position
            // until it reaches the source size.
            while (in.position() != in.size())
            {
                if ((in.size() - in.position()) < maxCount)
                {
                    // The last chunk shrinks to what remains, so a 5 MiB file is copied as
                    // 2,097,152 + 2,097,152 + 1,048,576 bytes.
                    maxCount = (int) (in.size() - in.position());
                }
                ByteBuffer buffer = ByteBuffer.allocateDirect(maxCount);
                in.read(buffer);
                ((Buffer) buffer).flip();
                out.write(buffer);
                // force(false) pushes each chunk's content to the device without metadata.
                out.force(false);
            }
        }
        catch (IOException e)
        {
            // The exception is only printed, so dest may be left partly written and the caller is
            // not told.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // 关闭流 (closing the stream closes its channel too)
                if (fi != null) {
                    fi.close();
                }
                if (out != null) {
                    // 数据强制写入磁盘
                    out.force(true);
                    // 关闭流
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * 从指定路径读取位置数据，失败时返回默认位置数据
     *
     * @return
     */
    public static String readJsonByPath(String pathName)
    {
        String jsonData = "";
        try
        {
            FileInputStream inputStream;

            // Text is decoded with the platform default charset; any failure, including a missing
            // file, returns the default data below.
            inputStream = new FileInputStream(pathName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String str = null;

            while ((str = reader.readLine()) != null)
            {
                // Line terminators are dropped when lines are joined, and an empty file yields an
                // empty string.
                jsonData += str;

            }
            reader.close();
            return jsonData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return LocationData.locationsJson;
        }
    }

    /**
     * 将位置数据写入指定文件
     *
     * @return
     */
    public static boolean writeLocationJson(String path, String locationData)
    {
        boolean isSaveSuccess = true;
        try
        {
            File file = new File(path);

            // Without append mode the stream truncates, so the file is replaced. getBytes uses the
            // platform default charset, matching readJsonByPath's reader.
            FileOutputStream file_outputstream = new FileOutputStream(file);
            byte[] buffer = locationData.getBytes();
            file_outputstream.write(buffer);
            file_outputstream.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, including a null locationData, makes the result false.
            isSaveSuccess = false;
            Log.v("FileUtils", "==writeLocationJson ： Exception： " + e.getMessage());
        }
        return isSaveSuccess;

    }
}
