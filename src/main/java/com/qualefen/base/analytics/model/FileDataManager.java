/*
 * Stores analytics events as one encrypted file each in a cache directory, and reads, counts,
 * trims and deletes them. saveCache names each file as table, process, UUID and milliseconds
 * joined by underscores with an .ich ending, and writes AES-encoded bytes through KFile.
 * getCountFile and getAll read the files back, decode them and parse each into a JSONObject.
 * removeOvermuchCache deletes the oldest files, ordered by the millisecond value parsed back out
 * of each name, once the directory reaches the configured maximum. The directory name and limits
 * are read from the instance's own KSupportEnv on each call, and the same AesWrapper encodes on
 * save and decodes on read.
 */
package com.qualefen.base.analytics.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.analytics.utils.AesWrapper;
import com.qualefen.base.analytics.utils.KFile;
import com.qualefen.base.analytics.utils.KFileUtil;
import com.qualefen.base.analytics.utils.KSupportUtil;
import com.qualefen.base.analytics.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * 缓存日志管理
 * 获取指定数量的日志、删除日志、新增日志
 */
public class FileDataManager {

    /**
     * cache file 辅助类，为了保存File文件的同时，保存其创建时间
     */
    public class CacheFile {
        /**
         * Time parsed from the file name by getCreateTime, not the file system's timestamp; it is
         * 0 when the name does not match the pattern.
         */
        private long createTime;
        private File file;

        public CacheFile(long createTime, File file) {
            this.createTime = createTime;
            this.file = file;
        }

        public long getCreateTime() {
            return createTime;
        }

        public File getFile() {
            return file;
        }
    }

    // 从文件中 匹配出创建时间的模式
    private static Pattern ICH_FILE_PATTERN = Pattern.compile(".*_(\\d+).ich");

    private Context mContext;
    private final AesWrapper mAES;
    private KSupportEnv mEnv = new KSupportEnv();

    public FileDataManager(Context context){
        mContext = context;
        mAES = new AesWrapper();
    }

    /**
     * 保存日志
     * @param event 日志实体
     */
    public boolean saveCache(Event event){

        // Empty content is refused before any file is created, and the content is turned into
        // bytes with the platform default charset.
        if(TextUtils.isEmpty(event.getContent())){
            return false;
        }

        return saveCache(event.getContent().getBytes(),event.getTableName());
    }





    /**
     * 存储日志到文件
     */
    private  boolean saveCache(byte[] data,String table){
        if (data == null) {
            return false;
        }

        // Creates the cache directory if it is missing; a null result means nothing is written.
        File dir = KSupportUtil.getExistOrCreate_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());
        if (null == dir) {
            return false;
        }

        final int dataSize = data.length;
        if (dataSize <= 0) {
            return false;
        }

        boolean isWriteSuccessful = false;

        try {
            KFile kFile = new KFile();

            String fileName = getCacheFileName(table);
            /* 将文件创建时间，加入到文件名中
             * 此时文件名格式为  表名_进程名_uuid_创建时间
             */
            StringBuffer desName = new StringBuffer();
            // The UUID keeps names distinct when the same table and process save twice in one
            // millisecond. The trailing number is what getCreateTime parses for age ordering, e.g.
            // ev_main_<uuid>_12345.ich gives 12345.
            desName.append(fileName).append('_').append(UUID.randomUUID().toString()).append('_')
                    .append(System.currentTimeMillis()).append(".ich");

            // The bytes are encrypted before writing, so readers must decode with the same
            // AesWrapper; an IOException leaves the result false.
            isWriteSuccessful = kFile.saveCacheFile(dir.getAbsolutePath(), desName.toString(), mAES.encode(data));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isWriteSuccessful;
    }


    /*
    * 获取文件目录中，文件个数
    *
    */
    public int size(){
        File dir = KSupportUtil.getExisted_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());

        if (dir == null) {
            return 0;
        }

        // Subdirectories are counted along with the files.
        File[] logFiles = dir.listFiles();

        if (logFiles == null || logFiles.length == 0) {
            return 0;
        }

        return logFiles.length;
    }





   /**
    * 删除全部日志
    */
   public void delete(){
       File dir = KSupportUtil.getExisted_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());

       if (null == dir) {
           return ;
       }

       // Removes the cached events of every table at once.
       KFileUtil.delFolder(dir.getPath());
   }

    /**
     * 删除指定日志
     * @param logPathList 需要删除的日志
     */
   public void delete(List<String> logPathList){

       if (logPathList == null || logPathList.size() <= 0) {
           return;
       }

       for (String path : logPathList) {
           KFileUtil.deleteFile(path);
       }
   }


    private String getCacheFileName(String table) {
        StringBuffer fileName = new StringBuffer();
        fileName.append(table).append('_').append(StringUtil.ProcessHelper.getProcessName());

        return fileName.toString();
    }

    /**
     * 如果日志达到上限，则删除老的日志
     * 此方法不是一个安全方法，需要外部加锁
     */
    void removeOvermuchCache() {
        File dir = KSupportUtil.getExisted_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());

        if (dir == null) {
            return;
        }

        File[] logFiles = dir.listFiles();

        // Trimming starts only when the entry count, directories included, reaches the maximum:
        // with the default 1000, 999 entries return here and 1000 go on.
        if (logFiles == null || logFiles.length < mEnv.getEnv().getMaxCacheCount()) {
            // 数据不足，无需删除
            return;
        }


        int deleteNum = mEnv.getEnv().getDeleteCacheNum();
        // A min-heap on the parsed time, so poll yields the oldest first; names that do not match
        // parse to 0 and go before any real timestamp.
        Queue<CacheFile> files = new PriorityQueue<CacheFile>(
                mEnv.getEnv().getMaxCacheCount(),
                CacheFileComparator
        );

        // 遍历所有文件，下面只删除其中最早的可删除数量
        for (int i = 0; i < logFiles.length; i++) {
            File f = logFiles[i];
            if (f.isFile()) {
                // Directories are skipped.
                files.add(new CacheFile(getCreateTime(f.getName()), f));
            }
        }

        // Removes up to deleteNum files, e.g. with the defaults 1000 files drop to 950; a failed
        // delete still counts toward the total.
        while (deleteNum > 0) {
            CacheFile oldest = files.poll();
            if (oldest == null) {
                break;
            }

            File f = oldest.getFile();
            f.delete();
            Log.i("OBAnalytics", "clear over much log file = " + f.getName());

            deleteNum --;
        }
    }


   /**
    * 比较器
    */
    public static Comparator<CacheFile> CacheFileComparator = new Comparator<CacheFile>() {
        @Override
        public int compare(CacheFile lhs, CacheFile rhs) {
            // Sorts by ascending parsed time; Long.compare avoids the overflow that subtracting
            // two longs can cause.
            return Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
        }
    };


    /**
     * 获取文件创建时间
     *
     * @param pathName 缓存文件名称
     * @return 文件创建时间
     */
    public static  long getCreateTime(String pathName) {
        // The whole name must end in an underscore, digits and the ich suffix, e.g. a_b_12345.ich
        // gives 12345; any other name, or digits that overflow a long, gives 0.
        long time = 0;
        try {
            Matcher matcher = ICH_FILE_PATTERN.matcher(pathName);
            if (matcher.matches()) {
                String timeStr = matcher.group(1);
                time = Long.parseLong(timeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * 获取指定数量的日志
     * @param count 数量
     * @return FileData
     */
   public FileData getCountFile(int count){
       FileData fileData = new FileData();

       List<JSONObject> list = new ArrayList<>();

       List<String> fileNames = new ArrayList<>();

       // A count of zero or less returns an empty FileData without touching the directory.
       if (count <= 0) {
           return fileData;
       }
       try {

           File dir = KSupportUtil.getExisted_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());

           if (dir == null) {
               return fileData;
           }


           // Entries come in directory listing order, not by creation time, and on older platforms
           // the whole listing comes back.
           File[] logFiles = listFiles(dir,count);

           if (logFiles == null || logFiles.length == 0) {
               return fileData;
           }


           // Caps the loop at what was listed, e.g. asking for 20 with 7 files reads 7.
           if (logFiles.length < count) {
               count = logFiles.length;
           }

           for (int i = 0; i < count; i++) {
               byte[] buffer = KFile.readBuffer(logFiles[i]);

               String fileName = logFiles[i].getAbsolutePath();

               if (buffer == null || buffer.length <= 0) {
                   // Empty or unreadable files are deleted on the spot and left out of both lists.
                   boolean deleteFlag = logFiles[i].delete();
                   Log.e("OBAnalytics", "file[" + i + "]:" + fileName + " error, delete:" + deleteFlag);
               } else {
                   JSONObject eventJSON = new JSONObject();
                   try {
                       eventJSON = new JSONObject(new String(mAES.decode(buffer)));
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   // An event that fails to decode or parse stays an empty object and is kept out
                   // of the JSON list, but its path still goes into fileNames so deleting those
                   // names clears it too.
                   if (eventJSON.length() != 0) {
                       list.add(eventJSON);
                   }

                   fileNames.add(fileName);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }


       fileData.fileJSON = list;
       fileData.fileNames = fileNames;
       return fileData;
   }


   /**
    * On API 26 and later, streams at most limit entries and closes the stream through
    * try-with-resources; after an IOException, or on older platforms, it falls back to
    * File.listFiles, which returns every entry.
    */
   public File[] listFiles( File file, int limit){

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           try (Stream<Path> paths = Files.list(Paths.get(file.toURI()))) {
               return paths.limit(limit)
                       .map(Path::toFile)
                       .toArray(File[]::new);
           } catch (IOException e) {
               e.printStackTrace();
           }
       }

       return file.listFiles();

   }

    /**
     * 获取缓存文件夹内的日志列表
     *
     * @return 日志JSONObject列表
     */
    public List<JSONObject> getAll() {
        List<JSONObject> list = new ArrayList<>();

        try {

            File dir = KSupportUtil.getExisted_CACHE_DIR(mContext, mEnv.getEnv().getCacheDirectoryName());

            if (dir == null) {
                return list;
            }


            File[] logFiles = dir.listFiles();

            if (logFiles == null || logFiles.length == 0) {
                return list;
            }
            // read log in files
            for (File file : logFiles) {
                byte[] buffer = KFile.readBuffer(file);

                // Unlike getCountFile, a file that fails to decode still adds an empty JSONObject,
                // and a null read is only logged, not deleted.
                if (buffer != null) {
                    JSONObject eventJSON = new JSONObject();
                    try {
                        eventJSON = new JSONObject(new String(mAES.decode(buffer)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.add(eventJSON);
                } else {
                    Log.e("OBAnalytics", "file is null, file name = " + file.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
