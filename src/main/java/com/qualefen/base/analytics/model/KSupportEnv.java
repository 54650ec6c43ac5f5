/*
 * Holds the cache settings that FileDataManager reads: by default the directory name analytics_,
 * 50 files deleted per trim, a 1000-file trigger, and an expiry time taken from AnalyticsConfig.
 * setEnv ignores null, and both accessors synchronize on the holder so other threads see a
 * replaced Environment.
 */
package com.qualefen.base.analytics.model;

import com.qualefen.base.AnalyticsConfig;

/**
 * 缓存文件日志配置
 */
public class KSupportEnv {



    public interface Environment {
        String getCacheDirectoryName();
        int getDeleteCacheNum();
        int getMaxCacheCount();
        long getExpiredTime();
    }

    public synchronized void setEnv(Environment env) {
        if (null != env) {
            mEnv = env;
        }
    }

    private Environment mEnv = new Environment() {
        @Override
        public String getCacheDirectoryName() {
            return "analytics_";
        }

        @Override
        public int getDeleteCacheNum() {
            return 50;
        }

        @Override
        public int getMaxCacheCount() {
            return 1000;
        }

        @Override
        public long getExpiredTime() {
            return AnalyticsConfig.EXPIRED_STAMP;
        }
    };

    public synchronized Environment getEnv() {
        return mEnv;
    }
}
