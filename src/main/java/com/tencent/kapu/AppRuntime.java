/*
 * Holds one process's lazily created service objects: the two page objects, the user database and
 * its storage helper, the QQ SDK handle and a downloader. Most getters build their object on first
 * call and return the same one afterwards. The database factory and storage helper are static, so
 * every AppRuntime instance shares them. switchDatabase records a new owner name and closes both,
 * and the next getStorage call reopens them under that name.
 */
package com.tencent.kapu;

import com.tencent.common.BaseApplication;
import com.tencent.common.db.helper.StorageHelper;
import com.tencent.common.download.Downloader;
import com.tencent.common.download.DownloaderFactory;
import com.tencent.util.AppEnvironment;
import com.tencent.util.StringUtils;
import com.tencent.kapu.data.db.CommonDbFactory;
import com.tencent.kapu.data.db.UserDbFactory;
import com.tencent.kapu.fragment.CmShowPageLauncher;
import com.tencent.kapu.fragment.WeexPreLoader;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.tauth.Tencent;

public class AppRuntime {

    /**
     * Read only when getStorage builds a new factory, so a new name takes effect only after
     * closeDatabase has cleared the static factory.
     */
    private String dbName = UserDbFactory.dbOwner;
    private String cacheDbName = CommonDbFactory.dbOwner;
    /**
     * Static and shared by every instance; it is null until the first getStorage call and again
     * after closeDatabase.
     */
    private static UserDbFactory database;
    private static StorageHelper storageHelper;
    private DownloaderFactory cacheFactory;
    private Downloader cache;
    private Tencent tencent;
    private CmShowPageLauncher cmShowFragment;
    private WeexPreLoader mainFragment;
    private long startTime = 0;

    public AppRuntime() {
        startTime = System.currentTimeMillis();
    }

    public AccountManager getAccountManager() {
        return AccountManager.getInstance();
    }

    public CmShowPageLauncher getCmShowFragment() {
        if (cmShowFragment == null) {
            cmShowFragment = new CmShowPageLauncher();
        }
        return cmShowFragment;
    }

    public WeexPreLoader getMainFragment() {
        if (mainFragment == null) {
            mainFragment = new WeexPreLoader();
        }
        return mainFragment;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The normalized uin becomes the owner name, and closing forces the next getStorage to open a
     * fresh factory for it.
     */
    public void switchDatabase(String uin) {
        String usedUin = StringUtils.normalize(uin);
        dbName = usedUin;
        closeDatabase();
    }

    public AppEnvironment getSdkConfig() {
        return AppEnvironment.getInstance();
    }

    public StorageHelper getStorage() {
        if (database == null) {
            database = new UserDbFactory(dbName);
        }

        if (storageHelper == null) {
            storageHelper = database.getStorageHelper();
        }
        return storageHelper;
    }

    /**
     * The helper is released before the factory that produced it is closed. Nulling both lets
     * getStorage rebuild them.
     */
    protected void closeDatabase() {
        if (storageHelper != null) {
            storageHelper.release();
            storageHelper = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }
    }

    public Tencent getTencent() {
        if(tencent == null){
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.getContext());
            // The open id is copied only once, at creation and only for login type 1, so a later
            // login does not update an existing instance.
            if (tencent != null && AccountManager.getInstance().getLoginType() == 1) {
                tencent.setOpenId(AccountManager.getInstance().getOpenid());
            }
        }
        return tencent;
    }

    public Downloader getCacheManager() {
        if (cacheFactory == null) {
            cacheFactory = new DownloaderFactory();
        }

        if (cache == null) {
            // Downloader type 1 from the factory, cached for every later call.
            cache = cacheFactory.getDownloader(1);
        }

        return cache;

    }
}
