package com.caldalix.cs.fix.fixgateway.utl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * This class is a wrapper for the Java file manipulation routines
 */
public final class FileManip {
    public static boolean Exists(String fileName) {
        File sourceFile = new File(fileName);
        return (sourceFile.exists());
    }

    public static void SafeRename(String fromFile, String toFile) {
        File sourceFile = new File(fromFile);
        File targetFile = new File(toFile);
        // The old target is kept under the "_INTER" suffix until the source has taken its place.
        // If the source cannot take its place, the old target is moved back.
        File interFile = new File(toFile + "_INTER");
        
        // First rename the target to an intermediate value
        // after this we are safe if the process dies the files are preserved.
        targetFile.renameTo(interFile);
        
        // Now rename the source to the target. Again if the process dies we are safe.
        if (sourceFile.renameTo(targetFile)) {
            // Finally delete the intermediate file.
            interFile.delete();
        } else {
            interFile.renameTo(targetFile);
        }
    }
    
    public static void CopyFilePortion(String srcFile, String trgFile, int position) throws Exception {
        int MAX_TO_READ = 10000;
        byte[] res = new byte[MAX_TO_READ];
        int bytesRead = 0;
        
        if (!FileManip.Exists(srcFile)) {
            throw new Exception("FileManip : File " + srcFile + " Does not exist");
        }
        
        FileInputStream sourceFile = new FileInputStream(srcFile);
        FileOutputStream targetFile = new FileOutputStream(trgFile);
        
        // Skip to the correct portion of the source file
        sourceFile.skip(position);
        
        // copy to the end of the file.
        while ((bytesRead = sourceFile.read(res, 0, MAX_TO_READ)) != -1) {
            // Write the bytes.
            targetFile.write(res, 0, bytesRead);
            targetFile.flush();
            // A short read is taken as end of file. A stream can also return fewer bytes before
            // the end, which would cut the copy short.
            if (bytesRead < MAX_TO_READ) 
                break; // We are at the end of file.
        }
        
        sourceFile.close();
        targetFile.close();
    }
    
    public static void main(String[] args) throws Exception {
        CopyFilePortion(args[0], args[1], 26);
    }
}
