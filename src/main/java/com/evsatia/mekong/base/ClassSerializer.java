/*
 * Stores and restores one Java-serialized object per class in the app's private file storage,
 * naming the file after the class. save and load must be given the same class for a round trip,
 * and the object's runtime type is not checked against it. Any failure is logged and reported only
 * as false from save or null from load.
 */
package com.evsatia.mekong.base;

import android.content.Context;
import android.util.Log;

import com.evsatia.mekong.MekongApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ClassSerializer {
    private static final String prefix = "Mekong";
    private static final String postfix = "";
    
    public static boolean save(Class<? extends Serializable> targetClass, Serializable obj) {
        boolean isSuccess = false;
        // For a class a.b.C the file name is Mekonga.b.C, since postfix is empty; load builds the
        // name with the same expression, and the two must stay identical.
        String fileName = prefix + targetClass.getName() + postfix;
        try {
            FileOutputStream fos = getFileOutputStream(fileName);
            if(fos != null) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the whole object graph; every reachable object must be serializable, or
                // writeObject throws and save returns false.
                oos.writeObject(obj);
                oos.close();
                fos.close();
                isSuccess = true;
            }
        }
        catch(Exception e) {
            Log.d("Mekong","ObjectSerializer Save Error : " + fileName);
        }
        return isSuccess;
    }

    /**
     * Returns null when the file does not exist, when reading fails, or when the stored class
     * cannot be resolved; callers must cast the result themselves.
     */
    public static Serializable load(Class<? extends Serializable> targetClass) {
        Serializable rtnObj = null;
        String fileName = prefix + targetClass.getName() + postfix;
        try {
            FileInputStream fis = getFileInputStream(fileName);
            if(fis != null) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                rtnObj = (Serializable)ois.readObject();
                ois.close();
                fis.close();
            }
        }
        catch(Exception e) {
            Log.d("Mekong","ObjectSerializer Load Error : " + fileName);
        }
        return rtnObj;
    }

    private static FileOutputStream getFileOutputStream(String fileName) throws Exception {
        // MODE_PRIVATE replaces any existing file of that name and keeps it readable only by this
        // app.
        return MekongApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
    }

    private static FileInputStream getFileInputStream(String fileName) throws Exception {
        return MekongApplication.getAppContext().openFileInput(fileName);
    }
}
