/*
 * Loads a charge-calculation class at runtime from a downloaded dex file and creates instances of
 * it. The class name comes from the model name in the stored user info, placed in the calculate
 * package. The loaded Class is cached in a static field, so only the first newInstance call, or
 * one made after a failed load, runs the loader; setLibclass can also replace the cached class
 * directly.
 */
package com.yc.parkcharge2.util;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.calculate.AbstractCalculateModel;
import com.yc.parkcharge2.service.CaculateModelDownloadService;

import dalvik.system.DexClassLoader;

public class ClassLoaderUtil {

    private static Class libclass;

    public static Class getLibclass() {
        return libclass;
    }

    public static void setLibclass(Class libclass) {
        ClassLoaderUtil.libclass = libclass;
    }

    public static String getCustomCaculateClassName() {
        String caculateModel = UserStoreUtil.getUserInfo(MyApplication.getInstances()).getCaculateModel();
        // A user with no model name gives a null class name, and loading it fails inside the try
        // below.
        return caculateModel != null ? "com.yc.parkcharge2.calculate." + caculateModel : null;
    }

    public static synchronized void loadCacluateModel() {
        try {
            String internalPath = CaculateModelDownloadService.getCaculateModelFile();
            // The parent loader is this class's own loader, so the loaded class can resolve
            // AbstractCalculateModel; the second argument is the directory where optimized dex
            // output is written.
            DexClassLoader dexClassLoader = new DexClassLoader(internalPath, CaculateModelDownloadService.getCaculateModelPath(), null, ClassLoaderUtil.class.getClassLoader());
            libclass = dexClassLoader.loadClass(getCustomCaculateClassName());
        } catch (Exception e) {
            // Any failure is only logged, and libclass keeps its previous value, which is null if
            // nothing was loaded before.
            e.printStackTrace();
        }
    }

    public static AbstractCalculateModel newInstance() {
        AbstractCalculateModel dynamic = null;
        try {
            if (libclass == null) {
                loadCacluateModel();
            }
            // the model file is missing or lacks the class: say so instead of failing on null
            if (libclass == null) {
                throw new IllegalStateException("收费模型未安装，请先下载收费模型");
            }
            // Uses the class's no-arg constructor; if the class does not extend
            // AbstractCalculateModel the cast throws ClassCastException, which is not caught here.
            dynamic = (AbstractCalculateModel) libclass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null when construction or access failed and was only logged.
        return dynamic;
    }
}
