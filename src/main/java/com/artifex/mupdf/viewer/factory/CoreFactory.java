/*
 * Builds a DocumentCore for a file path and context, returning null instead of throwing when
 * construction fails with an Exception or OutOfMemoryError.
 */
package com.artifex.mupdf.viewer.factory;

import android.content.Context;

import com.artifex.mupdf.viewer.core.DocumentCore;

public class CoreFactory {
    public static DocumentCore openCore(String filePath, Context context){
        DocumentCore core;

        try{
            core = new DocumentCore(filePath, context);
        }catch (Exception | OutOfMemoryError er){
            core = null;
        }

        return core;
    }
}
