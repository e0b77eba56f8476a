package workshop9.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper
{
/**
 * 
 * Returns the suffix of the supplied file, or an empty string if none.
 * @param f
 * @param withDot true if the returned extension includes the dot separating extension from name
 * @return String the file extension, with or without a preceding dot
 */
public static String getNameExtension(File f, boolean withDot)
{
  String ext = "";
  final String name = f.getName();
  final int i, iDot = name.lastIndexOf(".");
  // iDot > 0, so a name that only starts with a dot, such as ".profile", has no extension.
  // "a.tar.gz" gives "gz", or ".gz" with the dot.
  if (iDot > 0) {
    if  (withDot)
      i = iDot;
    else
      i = iDot + 1;
    ext = name.substring(i);
  }
  return ext;
}

/**
 * Returns the canonical path of the supplied file, retrying up to five times on I/O errors.
 * Falls back to the file's abstract path if no canonical path could be obtained.
 */
public static String getCanonicalPath(final File f) {
 int errorCnt = 0;
 while (errorCnt < 5) {
   try {
     return f.getCanonicalPath();
   }
   catch (final IOException ioe) {
     try {
       Thread.sleep(1);
     } catch(final InterruptedException ye) {}
     errorCnt++;
   }
 }
 return f.getPath();
}

public static File getCanonicalFile(final File f) {
 int errorCnt = 0;
 while (errorCnt < 5) {
   try {
     return f.getCanonicalFile();
   }
   catch (final IOException ioe) {
     try {
       Thread.sleep(1);
     } catch(final InterruptedException ye) {}
     errorCnt++;
   }
 }
 return f;
}

/**
 * Returns true if the supplied file exists with the exact name supplied, false otherwise.
 */
public static boolean existsExact(final File f)
{
  if (f.exists()) {
    try {
      // The canonical path carries the name as stored, so a name that differs only in case gives
      // false.
      return f.getCanonicalPath().endsWith(f.getName());
    } catch(IOException ioe) {
      return false;
    }
  } else
    return false;
}
/**
 * Returns null when the file cannot be opened. The caller closes the stream.
 */
public static InputStream getInputStream(final File f)
{
  InputStream in = null;
  try {
    in = new FileInputStream(f);
  } catch (FileNotFoundException e) {
  }
  return in;
}
public static OutputStream getOutputStream(final File f)
{
  OutputStream out = null;
  try {
    out = new FileOutputStream(f);
  } catch (FileNotFoundException e) {
  }
  return out;
}
  }
