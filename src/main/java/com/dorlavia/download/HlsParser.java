package com.dorlavia.download;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * File utility for HLS files
 * Will get playlist from hls,
 * and re-create new local
 * file with updated velues
 **/
public class HlsParser {

    public static ArrayList<String> parseHls(String localUrl) {
        File file = new File(localUrl);

        InputStream inputStream = null;
        // Stays null if the file cannot be opened; an IOException while reading instead returns
        // the URLs collected up to that point.
        ArrayList<String> list = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            list = new ArrayList<>();

            String current = null;
            while ((current = reader.readLine()) != null) {
                // Only absolute http or https lines are kept; tag lines and relative segment paths
                // are skipped.
                if (current.startsWith("https://") || current.startsWith("http://")) {
                    list.add(current);
                }
            }

            // Done
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public static void replace(String localUrl, ArrayList<String> source) {
        File file = new File(localUrl);
        // The temp path is the original path with tmp appended, e.g. index.m3u8 becomes
        // index.m3u8tmp.
        File tempFile = new File(localUrl + "tmp");

        InputStream oldFileIs = null;
        BufferedWriter tempFileWriter = null;
        boolean written = false;

        try {
            // Open target file
            oldFileIs = new BufferedInputStream(new FileInputStream(file));
            BufferedReader oldFileReader = new BufferedReader(new InputStreamReader(oldFileIs, "UTF-8"));

            // Create temp file
            tempFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile.getAbsolutePath()), "UTF-8"));

            String current = null;
            int i = 0;
            while ((current = oldFileReader.readLine()) != null) {
                // source is indexed by the count of URL lines seen so far, so it needs at least as
                // many entries as parseHls returned; a shorter list throws
                // IndexOutOfBoundsException, which is not caught here, and the finally block then
                // deletes the temp file.
                if (current.startsWith("https://") || current.startsWith("http://")) {
                    // If url, replaces with local uri
                    current = source.get(i);
                    i++;
                }

                tempFileWriter.write(current);
                tempFileWriter.newLine();
            }

            // Done
            oldFileReader.close();
            tempFileWriter.close();
            // Set only after both streams have closed normally; the finally block keeps the temp
            // file only when this is true.
            written = true;

            // Delete old file
            File oldFile = new File(localUrl);
            // The return values of delete and renameTo are not checked, so if the rename fails the
            // rewritten playlist remains only in the tmp file.
            oldFile.delete();

            // Rename temp file to old file name
            File tempFile2 = new File(localUrl + "tmp");
            tempFile2.renameTo(oldFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oldFileIs != null) {
                try {
                    oldFileIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // On the normal path the writer is already closed, and closing a BufferedWriter a
            // second time has no effect.
            if (tempFileWriter != null) {
                try {
                    tempFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!written) {
                tempFile.delete();
            }
        }
    }
}
