/*
 * Checks the downloaded Weex package against a signed checklist, and loads asset text through a
 * ResourceLoader. checkBundleSign first verifies the RSA signature of the checklist file. It then
 * parses the checklist as JSON of file name to MD5, and checks the MD5 of a random sorted subset
 * of the files. loadResource asks the loader to map a path and then reads it. A single shared
 * instance comes from a lazily loaded holder class.
 */
package com.tencent.weex.js;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.rscdata.RscContentUtil;
import com.tencent.util.ByteUtils;
import com.tencent.util.FileUtils;
import com.tencent.weex.js.lottie.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import com.tencent.util.Md5Utils;

import org.json.JSONObject;

public class JsManager {

    private ResourceLoader resourceLoader;

    private static class InstanceHolder {
        /**
         * The holder class loads only on the first getInstance call, so the instance and its
         * loader are created lazily and once.
         */
        private static JsManager instance = new JsManager();
    }

    public JsManager() {
        resourceLoader = new ResourceLoaderFactory().create();
    }

    public static JsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns false for a missing checklist, a bad signature, unparseable JSON, or any file that
     * fails its MD5 check. nCheckNum limits how many entries are checked. A negative value or one
     * at least the entry count checks every entry, and 0 checks none and returns true.
     */
    public boolean checkBundleSign(int nCheckNum) {
        final String weexRootPath = RscContentUtil.getWeexPkgDir();
        final File checkFile = new File(weexRootPath, "/checklist");
        //check checklist and checklist.sig
        if (!checkFile.exists()) {
            Logger.log("JsManager", 1,
                    "checkBundleSign checklist is not exist");
            return false;
        }
        // The signature is checked before the checklist is trusted, so the MD5 values it lists
        // come from signed data.
        boolean isValid = new SignatureVerifier(weexRootPath + "/checklist.sig", checkFile.getAbsolutePath()).verify();
        if (!isValid) {
            Logger.log("JsManager", 1, "file check error");
            return false;
        }
        try {
            String szData = FileUtils.readTextFile(checkFile);
            JSONObject ckJson = new JSONObject(szData);
            Iterator<String> iter = ckJson.keys();
            int fileCount = ckJson.length();
            StringBuilder sb = new StringBuilder(200);
            // The sorted indices let one forward pass over the key iterator reach each picked
            // entry. Example with 5 keys and picks [1,3]: key 0 is skipped, key 1 is checked, key
            // 2 is skipped, key 3 is checked, and the loop stops once count reaches 2.
            ArrayList<Integer> checkList = pickNum(fileCount, nCheckNum);
            int count = 0;
            int checkIndex = 0;
            // Also ends when the keys run out, which covers nCheckNum larger than the number of
            // entries.
            while (iter.hasNext() && nCheckNum != count) {
                if (checkIndex != checkList.get(count)) {
                    checkIndex++;
                    // skip the key at this index so keys stay aligned with indices
                    iter.next();
                    continue;
                }
                checkIndex++;
                count++;
                String itemName = iter.next();
                // Builds rootPath + "/" + key for each entry, reusing one buffer.
                sb.delete(0, sb.length());
                sb.append(weexRootPath);
                sb.append("/");
                sb.append(itemName);
                isValid = verifyMd5(ckJson, sb.toString(), itemName);
                if (!isValid) {
                    Logger.log("JsManager", 1,
                            "checkBundleSign verifyM5d fail " + "key=" + itemName);
                    return false;
                }
            }
        } catch (Exception ee) {
            Logger.log("JsManager", 1, "parse check list error=" + ee.toString());
            return false;
        }
        return true;
    }

    /**
     * @param checkListObj 校验列表
     * @param filePath     文件地址
     * @param relativeName 文件相对路径
     */
    public boolean verifyMd5(JSONObject checkListObj, String filePath, String relativeName) {
        FileInputStream fis = null;
        File checkFile = new File(filePath);
        try {
            if (!checkFile.exists()) {
                return false;
            }
            String checksum = checkListObj.optString(relativeName);
            fis = new FileInputStream(filePath);
            String hex = Md5Utils.getFileMd5(filePath);
            if (TextUtils.isEmpty(hex) || TextUtils.isEmpty(checksum)) {
                return false;
            }
            // Hashes are compared ignoring case, so upper- and lower-case hex digests match.
            if (!hex.toLowerCase().equals(checksum.toLowerCase())) {
                return false;
            }
        } catch (Throwable e) {
            Logger.log("JsManager", 1, "[verifyM5d], errInfo->", e, ",filePath:", filePath, ","
                    + "relativeName:", relativeName);
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Logger.log("JsManager", 1, "file close error, errInfo->", e);
            }
        }
        return true;
    }


    /**
     * Resolves the path with the loader's mapping first, then reads the mapped file. Whatever
     * readAsset returns on failure is passed straight back.
     */
    public String loadResource(String path) {
        String filePath = resourceLoader.mapPath(path);
        return resourceLoader.readAsset(filePath);
    }

    /**
     * Returns nPick distinct indices in ascending order from 0 to totalNum-1, chosen at random.
     * For an out-of-range nPick it returns every index in order. Example: totalNum 5 and nPick 2
     * may shuffle to [3,0,4,1,2], keep [3,0], and sort to [0,3].
     */
    private ArrayList<Integer> pickNum(int totalNum, int nPick) {
        ArrayList<Integer> checkList = new ArrayList<>();
        for (int i = 0; i < totalNum; i++) {
            checkList.add(i);
        }
        if (nPick >= totalNum || nPick < 0) {
            return checkList;
        }
        Collections.shuffle(checkList);
        // Copies the sublist so the result does not stay a view of the shuffled list.
        checkList = new ArrayList<>(checkList.subList(0, nPick));
        Collections.sort(checkList);
        return checkList;
    }

}
